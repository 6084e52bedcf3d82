/*
 * Robolectric tests that walk the splash screen as a user would: the loading popup, the start
 * buttons, the mode popup, help, the exit dialog, stored modes and the ad area. Modes, players and
 * splash flags live in static fields, so each test first resets them, reaching the private ones by
 * reflection. start() gives the window focus and advances the paused main looper past loading.
 * Results are read from shadows: the latest popup, the next started intent and the played sounds.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;

/** The splash menu as a user taps through it from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Static fields can outlive one test in the same run, so a mode toggled or a loading finished
	 * earlier would otherwise change what the next test sees.
	 */
	@Before
	public void freshProcess() throws Exception {
		AppShared.PlayMode = 1;
		AppShared.SoundMode = 1;
		AppShared.AppPlayers = null;
		AppShared.ShowAdViewForAmazon = false;
		setStatic(AppSplash.class, "loadingDone", false);
		setStatic(AppSplash.class, "DoNotShowExitDialog", false);
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, not inherited ones; setAccessible
	 * allows private fields, and the null target works because the field is static. A renamed
	 * field throws and fails the test.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * The main looper is paused, so posted work runs only when this moves its clock forward by ms
	 * and runs each task that falls due.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Gives the latest popup of the whole application, or null if none was shown; it is still
	 * returned after dismissal, so tests can check isShowing afterwards.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Resource id the drawable was created from, comparable with R.drawable constants.
	 */
	static int image(View v) {
		return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
	}

	/** Starts the app as the launcher does and lets its loading end. */
	static ActivityController<AppSplash> start() {
		ActivityController<AppSplash> c = Robolectric.buildActivity(AppSplash.class).setup();
		// Loading waits for window focus, as the first test shows; without this call it never
		// starts.
		c.windowFocusChanged(true);
		idle(1000);
		return c;
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Started screens wait for the click animation, which 300 ms covers.
		idle(300);
	}

	@Test
	public void loadingShowsItsPopupDoesItsWorkAndEndsOnItsMessage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared so that the later non-null check proves this loading created the pool.
		setStatic(SoundManager.class, "mSoundPool", null);
		ActivityController<AppSplash> c = Robolectric.buildActivity(AppSplash.class).setup();
		assertNull("no popup before the window has focus", popup());
		c.windowFocusChanged(true);
		PopupWindow loading = popup();
		// On the phone the focusable popup takes the focus from the window.
		c.windowFocusChanged(false);
		assertSame("the popup is shown once", loading, popup());
		assertTrue(loading.isShowing());
		idle(1000);
		assertFalse(loading.isShowing());
		assertNotNull("sounds loaded", getStatic(SoundManager.class, "mSoundPool"));
		assertTrue(new File(AppShared.RootFolder, "temp/player_g_19.png").length() > 0);
		assertTrue(new File(AppShared.RootFolder, "temp/item_g_39.png").length() > 0);
		// A later focus change, as on returning from another window, must not bring the loading
		// popup back.
		c.windowFocusChanged(false);
		c.windowFocusChanged(true);
		idle(1000);
		assertSame("the loading popup does not come back", loading, popup());
		assertFalse(loading.isShowing());
	}

	@Test
	public void startTrainingAndSettingsOpenTheirScreensWithTheirSound() throws Exception {
		AppSplash a = start().get();
		ShadowSoundPool sounds = shadowOf((SoundPool) getStatic(SoundManager.class, "mSoundPool"));
		// Parallel arrays: index i pairs a button with its sound and the screen it opens.
		int[] buttons = { R.id.imgbtnStartApp, R.id.imgbtnTraining, R.id.imgbtnSettings };
		int[] sound = { R.raw.start_bell_low, R.raw.bell_low, R.raw.boing };
		Class<?>[] screens = { AppPlayShake.class, AppTraining.class, AppPlayerSettings.class };
		for (int i = 0; i < 3; i++) {
			sounds.clearPlayed();
			a.findViewById(buttons[i]).performClick();
			assertNull("waits for the click animation", shadowOf(a).getNextStartedActivity());
			idle(300);
			// getNextStartedActivity also removes the intent it returns, so each pass sees only
			// the screen its own click started.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(sounds.wasResourcePlayed(sound[i]));
		}
		AppShared.SoundMode = 2;
		sounds.clearPlayed();
		tap(a, R.id.imgbtnStartApp);
		assertNotNull(shadowOf(a).getNextStartedActivity());
		assertFalse("silent when sound is off", sounds.wasResourcePlayed(R.raw.start_bell_low));
	}

	@Test
	public void playModePopupTogglesAndKeepsCameraAndSoundModes() {
		AppSplash a = start().get();
		tap(a, R.id.btnPlayMode);
		View v = popup().getContentView();
		assertEquals(R.drawable.mode_ar, image(v.findViewById(R.id.btnARMode)));
		assertEquals(R.drawable.sound_on, image(v.findViewById(R.id.btnSoundMode)));
		// Each click flips its mode from 1 to 2 and swaps the button to the gray or off image.
		v.findViewById(R.id.btnARMode).performClick();
		v.findViewById(R.id.btnSoundMode).performClick();
		assertEquals(R.drawable.mode_ar_gray, image(v.findViewById(R.id.btnARMode)));
		assertEquals(R.drawable.sound_off, image(v.findViewById(R.id.btnSoundMode)));
		popup().dismiss();

		// Started again: a new process begins with the defaults, the saved modes win.
		AppShared.PlayMode = 1;
		AppShared.SoundMode = 1;
		a = start().get();
		assertEquals(2, AppShared.PlayMode);
		assertEquals(2, AppShared.SoundMode);
		tap(a, R.id.btnPlayMode);
		v = popup().getContentView();
		assertEquals(R.drawable.mode_ar_gray, image(v.findViewById(R.id.btnARMode)));
		assertEquals(R.drawable.sound_off, image(v.findViewById(R.id.btnSoundMode)));
		v.findViewById(R.id.btnARMode).performClick();
		v.findViewById(R.id.btnSoundMode).performClick();
		assertEquals(R.drawable.mode_ar, image(v.findViewById(R.id.btnARMode)));
		assertEquals(R.drawable.sound_on, image(v.findViewById(R.id.btnSoundMode)));
		// The popup is still open, so reading back 1 shows the toggle is stored at the click, not
		// on dismiss.
		AppShared.PlayMode = 2;
		UtilGeneralHelper.loadPlayMode(a);
		assertEquals(1, AppShared.PlayMode);
	}

	@Test
	public void helpOpensWithTitleAndTextAndItsExitClosesIt() {
		AppSplash a = start().get();
		tap(a, R.id.btnSplashHelp);
		PopupWindow help = popup();
		assertTrue(help.isShowing());
		View v = help.getContentView();
		assertEquals(a.getString(R.string.str_help_title), ((TextView) v.findViewById(R.id.txtDialogTitle)).getText().toString());
		assertTrue(v.findViewById(R.id.scrvwDialogContent).isShown());
		v.findViewById(R.id.imgbtnExitHelp).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void exitAsksFirstAndOnlyOkEndsTheApp() {
		AppSplash a = start().get();
		int[] keep = { R.id.btnDialogCancel, R.id.imgbtnExitDialog };
		for (int button : keep) {
			tap(a, R.id.btnSplashExit);
			PopupWindow dialog = popup();
			assertTrue(dialog.isShowing());
			View v = dialog.getContentView();
			assertEquals(a.getString(R.string.info_exitapp_warning), ((TextView) v.findViewById(R.id.txtDialogContents)).getText().toString());
			v.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
			assertFalse(a.isFinishing());
		}
		// Back reaches finish() on the phone (Robolectric's onBackPressed skips the override).
		a.finish();
		PopupWindow dialog = popup();
		assertTrue("finish() asks too", dialog.isShowing());
		assertFalse(a.isFinishing());
		dialog.getContentView().findViewById(R.id.btnDialogOK).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(a.isFinishing());
		// ShadowProcess only records the kill of the app's own process; the test JVM keeps
		// running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void comingBackReloadsModeAndPlayers() {
		ActivityController<AppSplash> c = start();
		c.pause().stop();
		// Another screen saves a sound change and a won fight of the own player.
		AppShared.SoundMode = 2;
		// Stored as 2 while memory goes back to 1, so the assert after restart passes only if the
		// splash reloads it.
		UtilGeneralHelper.savePlayMode(c.get());
		AppShared.SoundMode = 1;
		Player fighter = new Player(Players.MyPlayer.Id, "", 0, "", "");
		// The history is loaded with the current player count before a result with score 3 against
		// opponent 1 is saved.
		fighter.loadFightHistory(c.get(), Players.getPlayers().size());
		fighter.saveFightHistory(c.get(), 1, 3, 0);
		// Set only in memory; reading 0 after restart shows the players were rebuilt from storage.
		Players.MyPlayer.HandFigure = 2;
		c.restart().start().resume();
		assertEquals(2, AppShared.SoundMode);
		assertEquals(3, Players.MyPlayer.getFightPlayerScoresById(1).Player1Score);
		assertEquals(0, Players.MyPlayer.HandFigure);
	}

	@Test
	public void adAreaKeepsOwnViewWhoseLinksOpenTheStore() {
		AppSplash a = start().get();
		android.widget.LinearLayout ad = a.findViewById(R.id.layoutAdSplash);
		// The shown AdView answers every loadAd with onFailedToReceiveAd, so only the app's own
		// view is in the area.
		assertEquals(1, ad.getChildCount());
		for (int id : new int[] { R.id.textViewLinkToApps, R.id.imgbtnLinkToApps }) {
			ad.findViewById(id).performClick();
			Intent store = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://search?q=pub:\"Sample Games\"", store.getDataString());
		}
		AppShared.PlayMode = 2;
		Class<?>[] screens = { AppPlayShake.class, AppTraining.class, AppPlayerSettings.class };
		int[] areas = { R.id.layoutAdPlayShake, R.id.layoutAdTraining, R.id.layoutAdPlayerSettings };
		for (int i = 0; i < 3; i++) {
			Activity s = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			android.widget.LinearLayout area = s.findViewById(areas[i]);
			assertEquals(1, area.getChildCount());
			// Set after the screen is built but before the click, so the target is chosen at click
			// time: the web link for the first screen, the market link for the others.
			AppShared.ShowAdViewForAmazon = i == 0;
			area.findViewById(R.id.textViewLinkToApps).performClick();
			String link = shadowOf(s).getNextStartedActivity().getDataString();
			assertTrue(link, link.startsWith(i == 0 ? "http://www.amazon.com/" : "market://"));
		}
	}
}
