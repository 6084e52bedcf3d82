/*
 * Registers AppShakeListener with Robolectric's sensor manager and feeds it accelerometer
 * readings. A reading of gravity alone is no shake, a strong sideways reading is one, and a second
 * strong reading straight after it doesn't add another. The static ToggleSensorManager unregisters
 * and re-registers the listener, and building a new listener replaces the old one's registration.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {

	@Test
	public void shakeIsReportedOnlyWhileSwitchedOn() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// The sensor must be added before the listener is built, so the constructor can find it
		// and register.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		int[] shakes = { 0 };
		AppShakeListener shaker = new AppShakeListener(app);
		shaker.setOnShakeListener(() -> shakes[0]++);
		assertTrue(sensors.hasListener(shaker));

		// 9.8 on z is gravity alone.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		assertEquals("resting is no shake", 0, shakes[0]);
		// 25 on x is far above gravity, so it counts as a shake.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 25, 5, 9.8f }).build());
		assertEquals(1, shakes[0]);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -25, 5, 9.8f }).build());
		assertEquals("one shake is reported once", 1, shakes[0]);

		// Acts on the listener without a reference to it, so the app can switch shaking off and on
		// from anywhere.
		AppShakeListener.ToggleSensorManager(false);
		assertFalse(sensors.hasListener(shaker));
		AppShakeListener.ToggleSensorManager(true);
		assertTrue(sensors.hasListener(shaker));

		AppShakeListener nextScreen = new AppShakeListener(app);
		assertFalse("the newest screen's listener takes over", sensors.hasListener(shaker));
		assertTrue(sensors.hasListener(nextScreen));
	}
}
