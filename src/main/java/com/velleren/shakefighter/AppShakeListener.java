/*
 * Turns accelerometer readings into shake callbacks while keeping at most one instance registered
 * with the sensor service. The constructor switches off the previous newest instance, stores
 * itself in the static mCurrent and switches itself on, so ToggleSensorManager always acts on the
 * latest instance. Readings are converted to multiples of gravity. A magnitude above the
 * threshold, more than the interval after the last reported shake, reaches the OnShakeListener.
 */
package com.velleren.shakefighter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its OnShakeListener when the phone is shaken. The newest listener is the one that
 * ToggleSensorManager switches on and off; it starts switched on.
 */
public class AppShakeListener implements SensorEventListener {
	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float ShakeThreshold = 2.0f;
	/** Milliseconds after a shake during which another is not reported. */
	private static final int ShakeInterval = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private static AppShakeListener mCurrent = null;
	/**
	 * Records whether mCurrent is registered, so a toggle to the state it already has returns
	 * early.
	 */
	private static boolean mRegistered = false;
	private SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private long mLastShake = 0;

	public AppShakeListener(Context context) {
		// Runs before mCurrent changes, so the old instance is the one that gets unregistered.
		ToggleSensorManager(false);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mCurrent = this;
		ToggleSensorManager(true);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	/** Registers (true) or unregisters (false) the newest listener with the accelerometer. */
	public static void ToggleSensorManager(boolean on) {
		if (mCurrent == null || on == mRegistered)
			return;
		if (on) {
			Sensor sensor = mCurrent.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Stays false when the device has no accelerometer or registration fails, so a later
			// call with true tries again.
			mRegistered = sensor != null
					&& mCurrent.mSensorManager.registerListener(mCurrent, sensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			mCurrent.mSensorManager.unregisterListener(mCurrent);
			mRegistered = false;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// Example: (25, 5, 9.8) gives about 2.55, 0.51 and 1.0 g, a magnitude of about 2.8, which
		// counts as a shake; a phone at rest reads about 1.0.
		if (Math.sqrt(x * x + y * y + z * z) > ShakeThreshold && now - mLastShake > ShakeInterval) {
			mLastShake = now;
			if (mShakeListener != null)
				mShakeListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
