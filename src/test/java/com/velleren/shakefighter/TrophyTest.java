/*
 * With nineteen won fights stored, the fight screen shows the trophy and no round banner. Even
 * after manual play its rock button stays unclickable until a player is picked from the grid. The
 * picked player is then shown, and 4.1 seconds later the first-round referee appears.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;

import org.junit.Test;

/** 19 wins: the trophy; in a class of its own because the choice it makes stays. */
public class TrophyTest extends FightScreen {

	@Test
	public void afterNineteenWinsTheTrophyWaitsForAChosenOpponent() {
		history(wonUpTo(19));
		start();
		assertEquals(R.drawable.trophy_100, img(R.id.imgYourPlayer));
		assertEquals("no round banner", 0, img(R.id.imgReferee));
		click(R.id.btnManualPlay);
		idle(1000);
		assertFalse(a.findViewById(R.id.btnManualRock).isClickable());
		click(R.id.imgYourPlayer);
		idle(100);
		GridView grid = (GridView) inPopup(R.id.gridPlayersList);
		grid.performItemClick(grid.getChildAt(7), 7, 0);
		assertEquals(R.drawable.player_08, img(R.id.imgYourPlayer));
		idle(4100);
		assertEquals(R.drawable.referee_round1_wh, img(R.id.imgReferee));
	}
}
