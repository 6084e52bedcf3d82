/*
 * Drives the fight screen in camera mode under Robolectric. It declares an accelerometer and a
 * camera, builds the activity after saving camera mode and fires the Preview's surface callbacks
 * by hand. It then plays synthetic NV21 frames through the camera's one-shot callbacks while
 * advancing the main looper's clock. The helpers share the static state in AppShared, Preview and
 * AppPlayShake, so startFightScreen resets it first. The tests check sensor toggling around a
 * point, figure detection, manual taps overriding detection, the motion detection loop and start
 * taps around the round banner.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Camera mode on the fight screen, with Robolectric's camera and accelerometer as the phone's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.velleren.shakefighter")
public class CameraPlayTest {
	static final int W = 640, H = 480;
	/** Tips of two spread fingers (a V) in preview pixels. */
	static final int[] SCISSOR = { 200, 60, 440, 60 };

	/**
	 * An NV21 preview frame: a dark plain scene, and with tips a bright hand on it, a palm disc
	 * below the middle with a 32-pixel-wide finger reaching to each tip (x, y pairs).
	 */
	static byte[] frame(int... tips) {
		// Luma plane, then chroma. Filling everything with 128 makes every chroma value 0 after
		// decodeYUV subtracts 128, so the frame is shades of grey only.
		byte[] f = new byte[W * H * 3 / 2];
		Arrays.fill(f, (byte) 128);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				// The palm is a disc of radius 90 around (320, 330); a frame with no tips is
				// plain.
				boolean in = tips.length > 0 && Math.hypot(x - 320, y - 330) <= 90;
				for (int i = 0; i < tips.length && !in; i += 2) {
					double dx = tips[i] - 320, dy = tips[i + 1] - 330;
					// Projects the pixel onto the segment from the palm centre to the tip, clamped
					// to its ends, and takes the distance to that point. A distance within 16
					// means the pixel is inside a 32-pixel finger.
					double t = Math.max(0, Math.min(1, ((x - 320) * dx + (y - 330) * dy) / (dx * dx + dy * dy)));
					in = Math.hypot(x - 320 - t * dx, y - 330 - t * dy) <= 16;
				}
				// Luma 190 marks the hand, against 50 for the background.
				f[y * W + x] = (byte) (in ? 190 : 50);
			}
		return f;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Sensor declareCameraAddAccelerometer() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(sensor);
		// Lets the app see a camera as present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		return sensor;
	}

	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	static void shake(Sensor sensor) {
		// About 2.8 g, above AppShakeListener's 2.0 threshold.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 25, 5, 9.8f }).build());
	}

	/** As the phone does once the Preview in layout is on screen: surface created, then sized. */
	static Preview openCamera(View layout) {
		ViewGroup group = (ViewGroup) layout;
		// The Preview is expected to be the layout's last child.
		Preview preview = (Preview) group.getChildAt(group.getChildCount() - 1);
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBX_8888, W, H);
		return preview;
	}

	/**
	 * Plays the camera until the point's frames are taken: each time the app has set a one-shot
	 * callback the camera hands it a frame, the plain scene until the foreground frame (301) is
	 * requested, then the hand.
	 */
	static void deliverFrames(byte[] hand) {
		byte[] plain = frame();
		// Runs at most 60 rounds, stopping once the app is back at idle 100.
		for (int i = 0; i < 60 && AppShared.gRequestMode != 100; i++) {
			idle(AppShared.FrameDelay);
			ShadowCamera camera = shadowOf(Preview.mCamera);
			// The shadow camera's one-shot callback field is read by reflection, and a frame goes
			// in only when the app has asked for one.
			if (ReflectionHelpers.getField(camera, "previewCallback") != null) {
				camera.invokePreviewCallback(AppShared.gRequestMode == 301 ? hand : plain);
				// The callback is cleared after each frame, so every request gets exactly one
				// frame.
				Preview.mCamera.setOneShotPreviewCallback(null);
				idle(0);
			}
		}
	}

	/** The fight screen in camera mode, saved as the settings popup does, with its camera open. */
	static AppPlayShake startFightScreen() {
		// The statics outlive each activity, so idle mode, no players and camera mode are set
		// before the activity reads them.
		AppShared.gRequestMode = 100;
		AppShared.AppPlayers = null;
		AppShared.PlayMode = 1;
		UtilGeneralHelper.savePlayMode(RuntimeEnvironment.getApplication());
		AppPlayShake activity = Robolectric.buildActivity(AppPlayShake.class).setup().get();
		openCamera(activity.findViewById(R.id.layoutCameraPlayShake));
		return activity;
	}

	static int refereeResult() {
		return ReflectionHelpers.getStaticField(AppPlayShake.class, "Referee_Result");
	}

	/** Rock 1 beats scissor 2 beats paper 3 beats rock: 6 won, 7 lost, 5 draw. */
	static int referee(int mine, int yours) {
		// Example: mine 1, yours 2 gives (1 % 3) + 1 = 2, a win; mine 3, yours 1 gives 1, a win;
		// mine 1, yours 3 gives 2, not 3, a loss.
		return mine == yours ? 5 : (mine % 3) + 1 == yours ? 6 : 7;
	}

	@Test
	public void shakeInCameraModeScoresTheDetectedFigure() {
		Sensor accelerometer = declareCameraAddAccelerometer();
		AppPlayShake activity = startFightScreen();
		Camera.Size size = Preview.mCamera.getParameters().getPreviewSize();
		assertEquals(W, size.width);
		assertEquals(H, size.height);
		assertTrue(shadowOf(Preview.mCamera).isPreviewing());

		// Waits out the first round banner, since before it a start only resets the hands.
		idle(4500);
		shake(accelerometer);
		assertEquals(102, AppShared.gRequestMode);
		assertFalse("sensor off during a point", sensors().hasListener(AppPlayShake.shaker));
		deliverFrames(frame(SCISSOR));
		idle(2000);

		ImageView points = activity.findViewById(R.id.imgHandPoints);
		assertSame(AppShared.CornerDraw, ((BitmapDrawable) points.getDrawable()).getBitmap());
		assertEquals(W, AppShared.CornerDraw.getWidth());
		assertEquals(HandFigures.Figure_Scissor, HandFigures.Figure);
		Player me = ReflectionHelpers.getStaticField(AppPlayShake.class, "mPlayer");
		Player you = ReflectionHelpers.getStaticField(AppPlayShake.class, "yPlayer");
		assertEquals(HandFigures.Figure_Scissor, me.HandFigure);
		// The referee compares the detected scissor, 2, with whatever hand the opponent drew.
		assertEquals(referee(2, you.HandFigure), refereeResult());

		idle(4000);
		assertTrue("sensor on again after the reset", sensors().hasListener(AppPlayShake.shaker));
	}

	@Test
	public void refereeTapStartsAPointWhileIdleAndATappedHandBeatsDetection() {
		declareCameraAddAccelerometer();
		AppPlayShake activity = startFightScreen();
		idle(4500);
		activity.findViewById(R.id.imgReferee).performClick();
		assertEquals(102, AppShared.gRequestMode);
		// A rock tap during the point, made before the frames arrive.
		activity.findViewById(R.id.btnManualRock).performClick();
		deliverFrames(frame(SCISSOR));
		idle(3000);
		Player me = ReflectionHelpers.getStaticField(AppPlayShake.class, "mPlayer");
		Player you = ReflectionHelpers.getStaticField(AppPlayShake.class, "yPlayer");
		// The tapped rock, 1, wins over the scissor seen in the frames.
		assertEquals(1, me.HandFigure);
		assertEquals(referee(1, you.HandFigure), refereeResult());
		long started = AppShared.TimeTwoFramesStart;
		activity.findViewById(R.id.btnManualPlay).performClick();
		assertEquals("result up: ignored", started, AppShared.TimeTwoFramesStart);
	}

	/** Motion detection: each preview frame reaches the pixel check, which asks for the next one. */
	@Test
	public void motionDetectionChecksEachFrame() {
		declareCameraAddAccelerometer();
		startFightScreen();
		// Sets the status and area the detection reads, then starts it with message 11.
		AppShared.ProcessingStatus = 500;
		AppShared.DetectionArea.set(0, 0, W, H);
		Preview.DetectionHandler.sendEmptyMessage(11);
		idle(0);
		shadowOf(Preview.mCamera).invokePreviewCallback(frame());
		// After one frame the detection has kept that frame, finished processing and asked for the
		// next frame with request 10.
		idle(AppShared.NewDetectionDelay);
		assertNotNull("the first frame is kept to compare with", AppShared.gPreviewDataIntPrevious);
		assertFalse(AppShared.gDataProcessing);
		assertEquals(10, AppShared.gRequestMode);
	}

	/**
	 * Start before the first round banner must not cancel the reset that shows it, or no point can
	 * start after that.
	 */
	@Test
	public void startBeforeTheRoundBannerStillLetsTheNextStartBeginAPoint() {
		declareCameraAddAccelerometer();
		AppPlayShake activity = startFightScreen();
		activity.findViewById(R.id.btnManualPlay).performClick();
		assertEquals("no banner yet: hands reset only", 100, AppShared.gRequestMode);
		// Once the banner has shown, a start begins a point.
		idle(4500);
		activity.findViewById(R.id.btnManualPlay).performClick();
		assertEquals(102, AppShared.gRequestMode);
	}
}
