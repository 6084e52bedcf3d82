/*
 * Opens the opponent list from the fight screen with a crafted fight history, checks each opponent
 * cell's score text and selectable tag, then picks opponents. A lost opponent can't be chosen and
 * leaves the popup open, while a beaten one closes it, switches the opponent and starts round 1.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/** The opponent list; in a class of its own because a choice stays for later screens. */
public class OpponentListTest extends FightScreen {

	@Test
	public void onlyBeatenOrCurrentOpponentsCanBeChosenAndStartAMatch() {
		// Opponent 2 is beaten 2-0 and opponent 3 lost 1-2; opponent 1, unfought, stays the
		// current one.
		history(wonUpTo(0).replace("0,2,0,0", "0,2,2,0").replace("0,3,0,0", "0,3,1,2"));
		start();
		assertEquals(R.drawable.player_02, img(R.id.imgYourPlayer));
		click(R.id.imgYourPlayer);
		idle(100);
		GridView grid = (GridView) inPopup(R.id.gridPlayersList);
		// Grid child i is opponent i, drawn as player_0(i+1).
		View beaten = grid.getChildAt(2), lost = grid.getChildAt(3);
		assertEquals("2 - 0", ((TextView) beaten.findViewById(R.id.txtPlayerWins)).getText().toString());
		assertEquals("1 - 2", ((TextView) lost.findViewById(R.id.txtPlayerWins)).getText().toString());
		// Tag "1" marks a cell that can be chosen, "0" one that can't.
		assertEquals("1", grid.getChildAt(1).getTag());
		assertEquals("1", beaten.getTag());
		assertEquals("0", lost.getTag());
		assertEquals(0xFFEEEEEE, ((ColorDrawable) lost.findViewById(R.id.imgPlayer).getBackground()).getColor());
		// The lost opponent's cell is refused: the popup stays and the opponent is unchanged.
		grid.performItemClick(lost, 3, 0);
		assertTrue(popupShowing());
		assertEquals(R.drawable.player_02, img(R.id.imgYourPlayer));
		grid.performItemClick(beaten, 2, 0);
		assertFalse(popupShowing());
		assertEquals(R.drawable.player_03, img(R.id.imgYourPlayer));
		// The new match shows its round 1 banner 4.1 s after the choice.
		idle(4100);
		assertEquals(R.drawable.referee_round1_wh, img(R.id.imgReferee));
		click(R.id.imgYourPlayer);
		inPopup(R.id.btnExitScores).performClick();
		assertFalse(popupShowing());
	}
}
