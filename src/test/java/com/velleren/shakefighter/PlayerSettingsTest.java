/*
 * Drives AppPlayerSettings: the player grid with each player's wins and the own-player mark, the
 * detail panel for a tapped player, the Set button and the Home button. Each test clears
 * AppShared.AppPlayers so players are read anew from preferences. The Set test then clears the
 * statics again and rebuilds the splash and the fight screen to show that the choice is saved, not
 * only kept in memory.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player settings screen, reached from the splash menu's Settings button. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		// Null players make the screen reload them from this test's preferences.
		AppShared.AppPlayers = null;
		AppShared.PlayMode = 2;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void gridShowsAllPlayersWithTheirWinsAndMarksOwnPlayer() {
		// Player 3 won twice and lost once in earlier fights.
		Player three = new Player(3, "", 0, "", "");
		// Loaded before saving, for 20 players; of the three saved fights, 3-0 and 3-1 are wins
		// and 1-3 is not, so cell 3 shows 2.
		three.loadFightHistory(app, 20);
		three.saveFightHistory(app, 0, 3, 0);
		three.saveFightHistory(app, 1, 3, 1);
		three.saveFightHistory(app, 2, 1, 3);
		AppPlayerSettings a = Robolectric.buildActivity(AppPlayerSettings.class).setup().get();
		GridView grid = a.findViewById(R.id.gridPlayersList);
		assertEquals(20, grid.getChildCount());
		for (int i = 0; i < 20; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(i == 3 ? "2" : "0", text(cell, R.id.txtPlayerWins));
			// The own-player mark shows only on the cell whose index is Players.MyPlayer.Id.
			assertEquals(i == Players.MyPlayer.Id, shown(cell, R.id.layoutMyPlayer));
		}
	}

	@Test
	public void tappingAPlayerShowsItsDetailsAndSetMakesItOwnEverywhere() {
		AppPlayerSettings a = Robolectric.buildActivity(AppPlayerSettings.class).setup().get();
		GridView grid = a.findViewById(R.id.gridPlayersList);
		String[] names = a.getResources().getStringArray(R.array.player_names);
		String[] ages = a.getResources().getStringArray(R.array.player_ages);
		String[] jobs = a.getResources().getStringArray(R.array.player_occupancies);
		View screen = a.getWindow().getDecorView();
		// Position 7 is the eighth player, so the details come from index 7 of each array and the
		// picture is player_08.
		grid.performItemClick(null, 7, 0);
		assertEquals(R.drawable.player_08, shadowOf(((ImageView) a.findViewById(R.id.imgSettingsPlayer)).getBackground()).getCreatedFromResId());
		assertEquals(names[7], text(screen, R.id.txtSettingsPlayerName));
		assertEquals("Age: " + ages[7], text(screen, R.id.txtSettingsPlayerAge));
		assertEquals(jobs[7], text(screen, R.id.txtSettingsPlayerOccupancy));
		assertFalse("not one's own player", shown(screen, R.id.imgCheck));
		// Position 0 is the own player at the start, so the check mark shows.
		grid.performItemClick(null, 0, 0);
		assertEquals(names[0], text(screen, R.id.txtSettingsPlayerName));
		assertEquals(true, shown(screen, R.id.imgCheck));

		grid.performItemClick(null, 7, 0);
		a.findViewById(R.id.btnSetPlayer).performClick();
		// Runs what Set posted to the looper before the marks are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, shown(screen, R.id.imgCheck));
		assertEquals(true, shown(grid.getChildAt(7), R.id.layoutMyPlayer));
		assertFalse(shown(grid.getChildAt(0), R.id.layoutMyPlayer));

		// The app started again: the splash loads the saved player, the fight screen shows it.
		AppShared.AppPlayers = null;
		// Clearing both statics leaves the saved preference as the only source for the splash.
		Players.MyPlayer = null;
		Robolectric.buildActivity(AppSplash.class).setup();
		assertEquals(7, Players.MyPlayer.Id);
		assertEquals(7, Players.MyPlayer.History.getId());
		AppPlayShake fight = Robolectric.buildActivity(AppPlayShake.class).setup().get();
		ImageView mine = fight.findViewById(R.id.imgMyPlayer);
		assertEquals(R.drawable.player_08, shadowOf(mine.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void homeAndBackOpenTheSplash() {
		AppPlayerSettings a = Robolectric.buildActivity(AppPlayerSettings.class).setup().get();
		a.findViewById(R.id.btnPlayerSettingsHome).performClick();
		assertEquals(AppSplash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Back reaches finish() on the phone (Robolectric's onBackPressed skips the override).
		a.finish();
		assertEquals(AppSplash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
