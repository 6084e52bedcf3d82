/*
 * Plays the manual fight screen through each of its jobs: one point from Start through the score
 * to the reset, a won round with its item and bomb reward, a won match with the next-opponent
 * popup, the cheat bomb, the items popup and the options menu. Each test starts from FightScreen's
 * reset settings and advances time with idle, so every assertion falls at a known moment of the
 * screen's timed sequence. The hand to tap is always chosen from the clock before Start is
 * pressed.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The jobs of the fight screen in manual mode, one test each. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest extends FightScreen {

	@Test
	public void aPointIsPlayedAndCounted() {
		start();
		assertEquals(R.drawable.referee_round1_wh, img(R.id.imgReferee));
		int yours = coming();
		click(R.id.btnManualPlay);
		// Start lights the hand step at once, but the hand buttons stay unclickable until 1 s has
		// passed.
		assertEquals(R.drawable.circle_orange, bg(R.id.imgHandPlay));
		assertFalse(a.findViewById(R.id.btnManualRock).isClickable());
		idle(1000);
		assertTrue(a.findViewById(R.id.btnManualRock).isClickable());
		assertEquals(R.drawable.figure_rock, img(R.id.btnManualRock));
		click(HAND[beat(yours)]);
		idle(4000 + 1800 + 500);
		// yours was read just before Start, so the shown opponent hand must equal the one drawn
		// from the clock.
		assertEquals(AppShared.AppHandFigureImage[yours], img(R.id.imgYourHand));
		assertEquals(AppShared.AppHandFigureImage[beat(yours)], img(R.id.imgMyHand));
		assertEquals(R.drawable.referee_win_wh, img(R.id.imgReferee));
		assertEquals("1-0", score());
		// At 1-0 only my first point marker lights; my second and the opponent's first stay gray.
		assertEquals(R.drawable.figure_num1, img(R.id.imgMyNum1));
		assertEquals(R.drawable.figure_num2_gray, img(R.id.imgMyNum2));
		assertEquals(R.drawable.figure_num1_gray, img(R.id.imgYourNum1));
		assertEquals(R.drawable.circle_blue, bg(R.id.imgResultPlay));
		click(R.id.imgReferee); // no new point while the result is up
		assertEquals(R.drawable.circle_blue, bg(R.id.imgResultPlay));
		next();
		assertEquals(R.drawable.referee_ready_wh, img(R.id.imgReferee));
		assertEquals(R.drawable.figure_none, img(R.id.imgYourHand));
		click(R.id.imgReferee); // the referee starts the next point
		assertEquals(R.drawable.circle_orange, bg(R.id.imgHandPlay));
		// The same timing as point(), but with no tap, so the point ends without a hand.
		idle(1000 + 4000 + 1800 + 500);
		assertEquals("the untapped point is no hand", R.drawable.referee_error_wh, img(R.id.imgReferee));
		assertEquals("1-0", score());
	}

	@Test
	public void aWonRoundCountsAndGivesTheItemAndBombs() {
		start();
		View ad = a.findViewById(R.id.layoutAdPlayShake);
		assertEquals("2", text(R.id.txtItemsCount));
		assertEquals(R.drawable.box_closed, img(R.id.imgPlayerItem));
		// next() before each point waits out the previous point's result; three won points end the
		// round.
		for (int i = 0; i < 3; i++) {
			next();
			point(beat(coming()));
		}
		assertEquals(R.drawable.box_open, img(R.id.imgPlayerItem));
		assertEquals("1", text(R.id.txtMyRoundScore));
		assertEquals("0", text(R.id.txtYourRoundScore));
		assertEquals("3", text(R.id.txtItemsCount));
		assertEquals("1", Players.getMyPlayerItems(app, 0)[2]); // opponent 1, round 1
		// The won round brings the saved bomb count and the shown count to the same value.
		assertEquals(12, app.getSharedPreferences("My_Player", 0).getLong("Bomb0", 0));
		assertEquals("12", text(R.id.txtCheatBomb));
		next();
		assertEquals(R.drawable.referee_round2_wh, img(R.id.imgReferee));
		assertEquals(R.drawable.figure_num1_gray, img(R.id.imgMyNum1));
		// The ad comes back 1 s after the round 2 banner.
		idle(1000);
		assertEquals("the round banner brings the ad back", View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void aWonMatchIsSavedAndGoesOnToTheNextOpponent() {
		start();
		playRound(true);
		playRound(true);
		// Opponent 1's record becomes 2-0 while opponent 2's stays unfought, in the format of
		// wonUpTo.
		assertTrue(app.getSharedPreferences("Player_FightHistory", 0).getString("PID0", "").startsWith("0,1,2,0-0,2,0,0"));
		assertEquals(R.drawable.referee_congrats_wh, img(R.id.imgReferee));
		assertTrue(popupShowing());
		assertTrue(inPopup(R.id.btnGo).isEnabled());
		inPopup(R.id.btnGo).performClick();
		assertFalse(popupShowing());
		// Go moves to the next opponent, drawn as player_03, and zeroes the round score; a new
		// round 1 banner follows 4.1 s later.
		assertEquals(R.drawable.player_03, img(R.id.imgYourPlayer));
		assertEquals("0", text(R.id.txtMyRoundScore));
		idle(4100);
		assertEquals(R.drawable.referee_round1_wh, img(R.id.imgReferee));
	}

	@Test
	public void aCheatBombShowsThenExplodesAndDrawsTheHand() {
		start();
		point(beat(coming()));
		next();
		click(R.id.btnCheatBomb);
		idle(100);
		// Using the bomb lowers the shown count and the saved count together.
		assertEquals("9", text(R.id.txtCheatBomb));
		assertEquals(9, app.getSharedPreferences("My_Player", 0).getLong("Bomb0", 0));
		assertEquals(R.drawable.cheatbomb, img(R.id.imgYourHand));
		// With the bomb, the hand is drawn 900 ms after Start rather than 5 s, so 900 takes the
		// place of coming()'s 5000; for example, uptime 20000 gives 20900 % 3 + 1 = 3, paper.
		int yours = (int) ((SystemClock.uptimeMillis() + 900) % 3) + 1;
		click(R.id.btnManualPlay);
		idle(100);
		// 100 ms after Start an animation fills the opponent's hand slot; by 1 s it has stopped on
		// the drawn hand.
		assertTrue(((ImageView) a.findViewById(R.id.imgYourHand)).getDrawable() instanceof AnimationDrawable);
		idle(900);
		assertEquals(AppShared.AppHandFigureImage[yours], img(R.id.imgYourHand));
		click(HAND[beat(yours)]);
		idle(4000 + 1800 + 500);
		assertEquals(R.drawable.referee_win_wh, img(R.id.imgReferee));
		// 2-0, because the point played at the start was also won.
		assertEquals("2-0", score());
	}

	@Test
	public void theItemsPopupShowsWonAndOwnItemsInColour() {
		String[] items = Players.intMyPlayerItems().split(",");
		// Marks slot 5 as owned before start() loads the items from the Item0 preference.
		items[5] = "1";
		app.getSharedPreferences("My_Player", 0).edit().putString("Item0", Players.itemsToString(items)).commit();
		start();
		click(R.id.imgMyPlayer);
		idle(100);
		GridView grid = (GridView) inPopup(R.id.gridItemsList);
		assertEquals(R.drawable.item_01, res(((ImageView) grid.getChildAt(0)).getDrawable()));
		assertEquals(R.drawable.item_02, res(((ImageView) grid.getChildAt(1)).getDrawable()));
		assertEquals(R.drawable.item_06, res(((ImageView) grid.getChildAt(5)).getDrawable()));
		// Cell 2 is neither won nor owned: its centre pixel must have equal red, green and blue (a
		// grey copy), on a light grey background.
		Bitmap grey = ((BitmapDrawable) ((ImageView) grid.getChildAt(2)).getDrawable()).getBitmap();
		int c = grey.getPixel(grey.getWidth() / 2, grey.getHeight() / 2);
		assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.alpha(c) > 0);
		assertEquals(0xFFEEEEEE, ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
		inPopup(R.id.btnExitItems).performClick();
		assertFalse(popupShowing());
		// btnItems opens the same popup as tapping one's own player.
		click(R.id.btnItems);
		assertTrue(popupShowing());
		inPopup(R.id.btnExitItems).performClick();
	}

	@Test
	public void theMenuShowsHelpSettingsAndExit() {
		start();
		LinearLayout camera = a.findViewById(R.id.layoutCameraPlayShake);
		// Manual mode adds no camera preview.
		assertEquals(0, camera.getChildCount());
		shadowOf(a).clickMenuItem(R.id.menu_help);
		assertTrue(popupShowing());
		inPopup(R.id.imgbtnExitHelp).performClick();
		assertFalse(popupShowing());

		shadowOf(a).clickMenuItem(R.id.menu_playmode);
		// ARMode toggles PlayMode between 1, which adds a Preview to the camera layout, and 2,
		// which removes it.
		inPopup(R.id.btnARMode).performClick();
		assertEquals(1, AppShared.PlayMode);
		assertTrue(camera.getChildAt(0) instanceof Preview);
		inPopup(R.id.btnARMode).performClick();
		assertEquals(2, AppShared.PlayMode);
		assertEquals(0, camera.getChildCount());
		inPopup(R.id.btnSoundMode).performClick();
		// Setting SoundMode back to 1 in memory before loadPlayMode proves that the sound toggle
		// saved 2 to preferences.
		AppShared.SoundMode = 1;
		UtilGeneralHelper.loadPlayMode(app);
		assertEquals(2, AppShared.SoundMode);
		assertEquals(2, AppShared.PlayMode);

		// Cancel closes the dialog and keeps the screen; OK starts the splash and finishes the
		// screen.
		shadowOf(a).clickMenuItem(R.id.menu_exit);
		inPopup(R.id.btnDialogCancel).performClick();
		assertFalse(popupShowing());
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(R.id.menu_exit);
		inPopup(R.id.btnDialogOK).performClick();
		assertEquals(AppSplash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
