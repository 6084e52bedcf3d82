/*
 * Checks the match rules through the fight screen. FightScreen's helpers start the screen, time
 * the opponent's hand, play points and read the referee, the scores and the popups. The cases
 * cover the figure rules and round scoring, match length and item awards per opponent, a lost
 * match, bomb limits and the grey item cache.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The rules the fight jobs rest on, driven through the screen. */
public class FightRulesTest extends FightScreen {

	/** Waits until a point started now gives the opponent this hand. */
	static void aim(int yours) {
		// Steps the clock 1 ms at a time until coming() reports the wanted hand.
		while (coming() != yours) {
			idle(1);
		}
	}

	String history() {
		// The saved history for player 0, or empty when none is stored.
		return app.getSharedPreferences("Player_FightHistory", 0).getString("PID0", "");
	}

	@Test
	public void rockBeatsScissorBeatsPaperBeatsRockAndEqualIsADraw() {
		start();
		int win = R.drawable.referee_win_wh, loss = R.drawable.referee_loss_wh, draw = R.drawable.referee_match_wh;
		int[][] points = { // mine, yours, referee
			{ 1, 2, win }, { 1, 3, loss }, { 1, 1, draw }, { 2, 3, win }, { 2, 1, loss }, { 2, 2, draw },
			{ 3, 2, loss }, { 3, 1, win }, { 3, 3, draw }, { 0, 1, R.drawable.referee_error_wh } };
		// Round score after each point. After 2-3 the next win shows 1-0, so the opponent's third
		// point ended the round and the score restarted; the draws and the no-hand point leave the
		// score as it was.
		String[] scores = { "1-0", "1-1", "1-1", "2-1", "2-2", "2-2", "2-3", "1-0", "1-0", "1-0" };
		for (int i = 0; i < points.length; i++) {
			aim(points[i][1]);
			point(points[i][0]);
			assertEquals("point " + i, points[i][2], img(R.id.imgReferee));
			assertEquals("point " + i, scores[i], score());
			next();
		}
		assertEquals("a 2-3 round goes to the opponent", "1", text(R.id.txtYourRoundScore));
		assertEquals("0", text(R.id.txtMyRoundScore));
	}

	@Test
	public void matchLengthFollowsTheOpponentIdAndEachRoundItsItem() {
		// Wins up to id 3 make id 4, player_05, the next opponent.
		history(wonUpTo(3));
		start();
		assertEquals(R.drawable.player_05, img(R.id.imgYourPlayer));
		playRound(true);
		playRound(true);
		assertTrue("id 4: best of 3 rounds", popupShowing());
		assertTrue(history().contains("-0,4,2,0-0,5,0,0-"));
		inPopup(R.id.btnGo).performClick();
		assertEquals(R.drawable.player_06, img(R.id.imgYourPlayer));
		// Waits out the round banner of the new match.
		idle(4100);
		playRound(true);
		playRound(true);
		assertFalse("id 5: best of 5 rounds", popupShowing());
		// After two won rounds a third round starts, because best of 5 needs three.
		assertEquals(R.drawable.referee_round3_wh, img(R.id.imgReferee));
		assertEquals("no item for round 3", R.drawable.box_closed_gray, img(R.id.imgPlayerItem));
		playRound(true);
		assertTrue(popupShowing());
		assertTrue(history().contains("-0,5,3,0-"));
		String[] items = Players.getMyPlayerItems(app, 0);
		// Each entry here is one digit and a comma, so characters 12 to 24 are entries 6 to 12.
		// Entries 6 and 7 are unwon, 8 and 9 come from id 4's rounds 1 and 2, 10 and 11 from id
		// 5's, and 12 is unwon.
		assertEquals("items 8-11: opponent i/2, round i%2+1", "0,0,1,1,1,1,0",
				Players.itemsToString(items).substring(12, 25));
		assertEquals("2 + 4 won", "6", text(R.id.txtItemsCount));
	}

	@Test
	public void aLostMatchIsNotSavedAndCanOnlyBeReplayed() {
		history(wonUpTo(14));
		start();
		assertEquals(R.drawable.player_16, img(R.id.imgYourPlayer));
		for (int i = 0; i < 3; i++) {
			// Three lost rounds do not end a best of 7.
			playRound(false);
		}
		assertFalse("id 15: best of 7 rounds", popupShowing());
		assertEquals(R.drawable.referee_round4_wh, img(R.id.imgReferee));
		playRound(false);
		assertEquals(R.drawable.referee_failed_wh, img(R.id.imgReferee));
		assertTrue(popupShowing());
		assertEquals("4", text(R.id.txtYourRoundScore));
		// The history is left as it was set up, so the loss is not recorded.
		assertEquals(wonUpTo(14), history());
		assertFalse(inPopup(R.id.btnGo).isEnabled());
		inPopup(R.id.btnReplay).performClick();
		assertFalse(popupShowing());
		assertEquals("0", text(R.id.txtYourRoundScore));
		idle(4100);
		assertEquals(R.drawable.referee_round1_wh, img(R.id.imgReferee));
		assertEquals(R.drawable.player_16, img(R.id.imgYourPlayer));
	}

	@Test
	public void aBombNeedsAPointScoredAnIdleScreenOneAPointAndOneLeft() {
		// Player 0 starts with two bombs.
		app.getSharedPreferences("My_Player", 0).edit().putLong("Bomb0", 2).commit();
		start();
		click(R.id.btnCheatBomb);
		assertEquals("not at 0-0", "2", text(R.id.txtCheatBomb));
		// Beats the opponent's coming hand to score the first point.
		point(beat(coming()));
		click(R.id.btnCheatBomb);
		assertEquals("not while the result is up", "2", text(R.id.txtCheatBomb));
		next();
		click(R.id.btnCheatBomb);
		// Two taps in one point use a single bomb.
		click(R.id.btnCheatBomb);
		assertEquals("one per point", "1", text(R.id.txtCheatBomb));
		point(0);
		next();
		click(R.id.btnCheatBomb);
		assertEquals("0", text(R.id.txtCheatBomb));
		point(0);
		next();
		// A tap with no bombs left changes nothing: the stored count stays 0 and the opponent's
		// hand stays empty.
		click(R.id.btnCheatBomb);
		idle(500);
		assertEquals("none left", "0", text(R.id.txtCheatBomb));
		assertEquals(0, app.getSharedPreferences("My_Player", 0).getLong("Bomb0", -1));
		assertEquals(R.drawable.figure_none, img(R.id.imgYourHand));
	}

	@Test
	public void greyItemsComeFromTheCacheFileWhenPresent() throws Exception {
		File cached = new File(AppShared.RootFolder + "/temp/item_g_7.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// A 3 x 2 cache file, for item 7 only.
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start();
		click(R.id.btnItems);
		idle(100);
		GridView grid = (GridView) inPopup(R.id.gridItemsList);
		assertEquals(3, ((BitmapDrawable) ((ImageView) grid.getChildAt(7)).getDrawable()).getBitmap().getWidth());
		// Item 6, which has no cache file written here, is 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) ((ImageView) grid.getChildAt(6)).getDrawable()).getBitmap().getWidth());
		inPopup(R.id.btnExitItems).performClick();
	}
}
