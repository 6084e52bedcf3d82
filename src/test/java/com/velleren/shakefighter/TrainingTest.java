/*
 * Tests AppTraining's capture cycle. In the idle request mode 100, a shake, a referee tap or the
 * manual button switches to 102 and records TimeTwoFramesStart. Frames delivered through
 * CameraPlayTest's helpers are classified into HandFigures.Figure, whose index picks the hand and
 * referee images, and four seconds later the screen shows image 0 again. AppShared and HandFigures
 * are static and shared with the activity, so start() sets the mode before building the screen.
 */
package com.velleren.shakefighter;

import static com.velleren.shakefighter.CameraPlayTest.frame;
import static com.velleren.shakefighter.CameraPlayTest.idle;
import static com.velleren.shakefighter.CameraPlayTest.sensors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The training screen with Robolectric's camera and accelerometer as the phone's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.velleren.shakefighter")
public class TrainingTest {
	private Sensor accelerometer;
	private ActivityController<AppTraining> controller;
	private AppTraining activity;

	@Before
	public void start() {
		// 100 is the idle mode in which a capture may start; the tests see it become 102.
		AppShared.gRequestMode = 100;
		// Declared before the activity is built, so the sensor exists when the screen sets up.
		accelerometer = CameraPlayTest.declareCameraAddAccelerometer();
		controller = Robolectric.buildActivity(AppTraining.class).setup();
		activity = controller.get();
		CameraPlayTest.openCamera(activity.findViewById(R.id.layoutCameraTraining));
		idle(1500);
	}

	private int shownResource(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shakeTakesTwoFramesAndShowsTheDetectedFigure() {
		CameraPlayTest.shake(accelerometer);
		assertEquals(102, AppShared.gRequestMode);
		CameraPlayTest.deliverFrames(frame(CameraPlayTest.SCISSOR));
		// idle(0) runs the tasks already due without moving the clock.
		idle(0);

		assertEquals(HandFigures.Figure_Scissor, HandFigures.Figure);
		assertEquals(AppShared.AppHandFigureImage[2], shownResource(R.id.imgTrainingResult));
		assertEquals(AppShared.AppRefereeImage[2], shownResource(R.id.imgReferee));
		ImageView points = activity.findViewById(R.id.imgHandPoints);
		Bitmap shown = ((BitmapDrawable) points.getDrawable()).getBitmap();
		assertSame(AppShared.CornerDraw, shown);
		HandFigures.GridCell far = HandFigures.FarPointGridCells.get(0);
		// The far point's grid cell is scaled back to full-size pixels and moved two pixels in:
		// with ScaleDown 4, point (10, 7) is read at (42, 30).
		int x = far.point.x * AppShared.ScaleDown + 2, y = far.point.y * AppShared.ScaleDown + 2;
		assertNotEquals("far point marked", AppShared.FgFull.getPixel(x, y), shown.getPixel(x, y));

		// After four seconds the result is cleared: image 0 and no hand points bitmap.
		idle(4000);
		assertEquals(AppShared.AppHandFigureImage[0], shownResource(R.id.imgTrainingResult));
		assertEquals(AppShared.AppRefereeImage[0], shownResource(R.id.imgReferee));
		assertNull(((BitmapDrawable) points.getDrawable()).getBitmap());
	}

	@Test
	public void refereeTapOrButtonStartsCaptureOnlyWhileIdleAndNoHandShowsRefereeFour() {
		activity.findViewById(R.id.imgReferee).performClick();
		assertEquals(102, AppShared.gRequestMode);
		long started = AppShared.TimeTwoFramesStart;
		// Half a second in, the mode is still 102, so the button must leave the start time alone.
		idle(500);
		activity.findViewById(R.id.btnManualPlay).performClick();
		assertEquals("busy: ignored", started, AppShared.TimeTwoFramesStart);
		// A frame with no hand gives Figure_None and referee image 4.
		CameraPlayTest.deliverFrames(frame());
		idle(0);
		assertEquals(HandFigures.Figure_None, HandFigures.Figure);
		assertEquals(AppShared.AppRefereeImage[4], shownResource(R.id.imgReferee));

		// With the result shown, the screen is no longer busy, so the button starts a new capture
		// with a later start time.
		activity.findViewById(R.id.btnManualPlay).performClick();
		assertEquals(102, AppShared.gRequestMode);
		assertTrue(AppShared.TimeTwoFramesStart > started);
	}

	@Test
	public void thresholdSliderSetsFilterThresholdRaisedToTenOnRelease() {
		SeekBar seek = activity.findViewById(R.id.seekBarThreshold);
		// setProgress calls the listener's onProgressChanged, which stores 4 at once.
		seek.setProgress(4);
		assertEquals(4, AppShared.FilterThreshold);
		// Release raises a value under 10 to 10 and shows it; 40 is kept as it is.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(10, AppShared.FilterThreshold);
		assertEquals("10", ((TextView) activity.findViewById(R.id.txtThreshold)).getText().toString());
		seek.setProgress(40);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(40, AppShared.FilterThreshold);
	}

	@Test
	public void homeAndBackOpenSplashAndLeavingReleasesTheCamera() {
		activity.findViewById(R.id.btnTrainingHome).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppSplash.class.getName(), next.getComponent().getClassName());
		activity.finish(); // what Back calls (Robolectric's onBackPressed skips the override)
		// Back goes to the splash too, and isFinishing staying false shows that finish() navigates
		// instead of finishing.
		assertEquals(AppSplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());

		// Kept before pausing, since pausing sets Preview.mCamera to null.
		Camera camera = Preview.mCamera;
		controller.pause().stop();
		assertNull(Preview.mCamera);
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(sensors().hasListener(AppTraining.shaker));
		controller.restart().resume();
		CameraPlayTest.openCamera(activity.findViewById(R.id.layoutCameraTraining));
		assertNotNull(Preview.mCamera);
		assertTrue(shadowOf(Preview.mCamera).isPreviewing());
		assertTrue(sensors().hasListener(AppTraining.shaker));
	}
}
