/*
 * Lays out the fight and training screens with the landscape qualifier and checks that the
 * controls fit: assertWhole compares each view's on-screen rectangle with its own size, and
 * assertLit draws a step view to a bitmap and checks that its centre isn't black. The fight screen
 * is checked in manual mode, then in camera mode and with the mode popup, and is finished before
 * the training screen starts.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The fight and training screens on a phone held in landscape (470x320 dp), as the manifest asks. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class LandscapeTest extends FightScreen {
	static final int[] CONTROLS = { R.id.btnManualPlay, R.id.btnCheatBomb, R.id.txtCheatBomb, R.id.btnPlayMode,
			R.id.btnItems, R.id.imgPlayerItem, R.id.imgMyHand, R.id.imgYourHand, R.id.btnManualRock, R.id.btnManualPaper };

	/** Fails unless the screen shows the whole view. */
	static void assertWhole(View v) {
		Rect shown = new Rect();
		String name = v.getResources().getResourceEntryName(v.getId());
		// getGlobalVisibleRect is false for a view wholly off screen; comparing the visible size
		// with the view's size also catches one that is only partly clipped.
		assertTrue(name, v.getGlobalVisibleRect(shown) && v.getHeight() > 0);
		assertEquals(name, v.getWidth() + "x" + v.getHeight(), shown.width() + "x" + shown.height());
	}

	/** Fails when a lit step shows black, as when its image covers the colour it is lit with. */
	static void assertLit(View step) {
		Bitmap b = Bitmap.createBitmap(step.getWidth(), step.getHeight(), Bitmap.Config.ARGB_8888);
		step.draw(new Canvas(b));
		// Only the centre pixel is sampled, where an image covering the lit colour would show
		// black.
		assertNotEquals(Color.BLACK, b.getPixel(step.getWidth() / 2, step.getHeight() / 2));
	}

	@Test
	public void controlsAndTheModePopupLieWholeOnTheScreenAndLitStepsShow() {
		start();
		for (int id : CONTROLS) {
			assertWhole(a.findViewById(id));
		}
		assertEquals(R.drawable.circle_green, bg(R.id.imgReadyPlay));
		assertLit(a.findViewById(R.id.imgReadyPlay));

		// PlayMode 1 is camera mode, which adds the threshold seek bar.
		click(R.id.btnPlayMode); // camera mode: the threshold row shows too
		assertEquals(1, AppShared.PlayMode);
		for (int id : new int[] { R.id.btnManualPlay, R.id.btnCheatBomb, R.id.btnPlayMode, R.id.seekBarThreshold }) {
			assertWhole(a.findViewById(id));
		}

		shadowOf(a).clickMenuItem(R.id.menu_playmode);
		idle(100);
		assertWhole(inPopup(R.id.btnSoundMode));
		// Finished so the training screen starts on its own.
		a.finish();

		AppTraining training = Robolectric.buildActivity(AppTraining.class).setup().get();
		// 1.5 s lets the training screen light its ready steps.
		idle(1500);
		assertLit(training.findViewById(R.id.imgPlayStepReady));
		assertLit(training.findViewById(R.id.imgReadyPlay));
	}
}
