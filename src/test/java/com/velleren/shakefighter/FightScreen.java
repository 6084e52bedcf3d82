/*
 * Shared base for the fight-screen tests. Before each test it resets the app's static play
 * settings to manual mode and saves them; start() then builds AppPlayShake, and every later step
 * advances the main looper's clock by a fixed amount so the screen's delayed steps run at known
 * times. Helpers read back which drawable resource, background or text a view shows, and find the
 * latest popup window. Because the opponent's hand follows the clock, coming(), beat() and
 * loseTo() let a test pick a winning or losing hand before tapping it. point() and next() must
 * alternate, since a new point can't start while a result is still showing.
 */
package com.velleren.shakefighter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Drives the fight screen in manual mode as a player would. The app's package is instrumented so
 * that its System.currentTimeMillis follows Robolectric's clock, which makes the opponent's hand
 * (the clock % 3) predictable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velleren.shakefighter")
public abstract class FightScreen {
	/**
	 * Indexed by hand number, 1 rock, 2 scissor, 3 paper, as coming() returns it; slot 0 is never
	 * clicked, because point(0) taps nothing.
	 */
	static final int[] HAND = { 0, R.id.btnManualRock, R.id.btnManualScissor, R.id.btnManualPaper };
	final Application app = RuntimeEnvironment.getApplication();
	AppPlayShake a;

	@Before
	public void manualMode() {
		AppShared.AppPlayers = null; // players are read anew from this test's preferences
		AppShared.gRequestMode = 100;
		AppShared.PlayMode = 2;
		AppShared.SoundMode = 1;
		// Stores these values, so a later UtilGeneralHelper.loadPlayMode reads this test's
		// settings and not those of an earlier test.
		UtilGeneralHelper.savePlayMode(app);
	}

	@After
	public void settle() {
		idle(12000); // lets a pending result clear, so the next test starts idle
	}

	/** Starts the screen and waits for the round 1 banner. */
	AppPlayShake start() {
		a = Robolectric.buildActivity(AppPlayShake.class).setup().get();
		// 4.1 s covers the wait before the round 1 banner that callers check next.
		idle(4100);
		return a;
	}

	static void idle(long ms) {
		// Runs every main-looper task due within ms, moving the clock that
		// SystemClock.uptimeMillis reads and, through the instrumentation, the app's
		// System.currentTimeMillis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	/** The resource a drawable came from; 0 for none, or for setImageBitmap(null). */
	static int res(Drawable d) {
		boolean none = d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null;
		return none ? 0 : shadowOf(d).getCreatedFromResId();
	}

	int img(int id) {
		return res(((ImageView) a.findViewById(id)).getDrawable());
	}

	int bg(int id) {
		return res(a.findViewById(id).getBackground());
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String score() {
		return text(R.id.txtMyScrore) + "-" + text(R.id.txtYourScore);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static boolean popupShowing() {
		return popup() != null && popup().isShowing();
	}

	static View inPopup(int id) {
		return popup().getContentView().findViewById(id);
	}

	void history(String scores) {
		// commit() writes before it returns, so the history is stored before start() lets the
		// screen read it.
		app.getSharedPreferences("Player_FightHistory", 0).edit().putString("PID0", scores).commit();
	}

	/** History of player 0 where opponents 1..wins were beaten 2-0 and the rest not yet fought. */
	static String wonUpTo(int wins) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < 20; i++) {
			// For wins = 1 this gives 0,1,2,0-0,2,0,0-0,3,0,0 and so on, up to opponent 19.
			s.append(i > 1 ? "-" : "").append("0,").append(i).append(i <= wins ? ",2,0" : ",0,0");
		}
		return s.toString();
	}

	/** The hand the opponent draws for a point started now: 5 s later, from the clock % 3. */
	static int coming() {
		// Example: at uptime 10000, (15000 % 3) + 1 = 1, which is rock.
		return (int) ((SystemClock.uptimeMillis() + 5000) % 3) + 1;
	}

	static int beat(int hand) {
		// Maps 1 to 3, 2 to 1 and 3 to 2: paper beats rock, rock beats scissor, scissor beats
		// paper.
		return (hand + 1) % 3 + 1;
	}

	static int loseTo(int hand) {
		// Maps 1 to 2, 2 to 3 and 3 to 1, the hand that each one beats.
		return hand % 3 + 1;
	}

	/** One point: Start, the hand tapped once the buttons light (0 taps none), up to 500 ms after the score. */
	void point(int hand) {
		click(R.id.btnManualPlay);
		// The hand buttons become clickable 1 s after Start.
		idle(1000);
		if (hand > 0) {
			click(HAND[hand]);
		}
		idle(4000 + 1800 + 500);
	}

	/** Waits for the reset that clears a point's result (4 s after the score). */
	void next() {
		// point() already waited 500 ms past the score, so 3.6 s more reaches 4.1 s, just past the
		// 4 s reset.
		idle(3600);
	}

	void playRound(boolean win) {
		for (int i = 0; i < 3; i++) {
			// Read just before point() presses Start, so the 5 s offset in coming() matches the
			// moment the hand is drawn.
			int yours = coming();
			point(win ? beat(yours) : loseTo(yours));
			next();
		}
	}
}
