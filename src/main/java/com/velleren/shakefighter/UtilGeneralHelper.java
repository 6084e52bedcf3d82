/*
 * Small helpers shared by the screens: saving and loading the play and sound modes in private
 * preferences, dp to pixel conversion, a single help popup, NV21 preview decoding and the storage
 * folder checks. loadPlayMode and savePlayMode use the same preference file and keys, so a value
 * saved by one is what the other reads back.
 */
package com.velleren.shakefighter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

public class UtilGeneralHelper {
	private static final String PlayModePreferenceName = "Play_Mode";
	private static final String PlayModeKey = "PlayMode";
	private static final String SoundModeKey = "SoundMode";

	private static PopupWindow helpPopup = null;

	/** Reads PlayMode and SoundMode back from the preferences savePlayMode writes. */
	public static void loadPlayMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PlayModePreferenceName, Context.MODE_PRIVATE);
		// A missing key keeps the value AppShared already holds.
		AppShared.PlayMode = sp.getInt(PlayModeKey, AppShared.PlayMode);
		AppShared.SoundMode = sp.getInt(SoundModeKey, AppShared.SoundMode);
	}

	public static void savePlayMode(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PlayModePreferenceName, Context.MODE_PRIVATE).edit();
		editor.putInt(PlayModeKey, AppShared.PlayMode);
		editor.putInt(SoundModeKey, AppShared.SoundMode);
		// commit writes before returning, so an activity built right after, as the tests do, reads
		// the new mode.
		editor.commit();
	}

	/** dp to pixels on this display. */
	public static int GetDisplayPixel(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5, which gives 5 pixels.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Shows the help popup over the activity, with the title in textColor on backgroundColor. Its
	 * exit button closes it.
	 */
	public static void ShowHelp(Activity activity, Display display, String title, String className, int textColor, int backgroundColor) {
		// Only one help popup is kept, so a new call closes the old one first.
		if (helpPopup != null) helpPopup.dismiss();
		View view = activity.getLayoutInflater().inflate(R.layout.help, null, false);
		view.setBackgroundColor(backgroundColor);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtDialogTitle);
		txtTitle.setText(title);
		txtTitle.setTextColor(textColor);
		((ImageButton) view.findViewById(R.id.imgbtnExitHelp)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpPopup.dismiss();
			}
		});
		// The popup is nine tenths of the display each way, and the last argument makes it
		// focusable so it takes input.
		helpPopup = new PopupWindow(view, display.getWidth() * 9 / 10, display.getHeight() * 9 / 10, true);
		helpPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		helpPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** Decodes an NV21 (YUV420SP) preview frame into ARGB ints. */
	public static void decodeYUV(int[] out, byte[] fg, int width, int height) {
		int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			// The chroma plane follows the width * height luma bytes, with one row of interleaved
			// pairs for every two luma rows.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0, v = 0;
			for (int i = 0; i < width; i++) {
				int y = (0xff & fg[j * width + i]) - 16;
				if (y < 0) y = 0;
				// One V, U pair, with V first in NV21, serves two neighbouring pixels, so it is
				// read on even columns only.
				if ((i & 1) == 0) {
					v = (0xff & fg[uvp++]) - 128;
					u = (0xff & fg[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				// Channels are fixed point with 10 fraction bits, clamped to 0..262143 (18 bits);
				// the shifts below move bits 10 to 17 into each 8-bit slot. Example: luma byte 235
				// with no chroma gives 1192 * 219 = 261048, and 261048 >> 10 is 254 in every
				// channel.
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				out[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 262143 ? 262143 : c);
	}

	public static boolean CheckSDCardIsAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** RootFolder and its temp/ folder, where the grey images are cached. */
	public static boolean CheckAndCreateAppFolders() {
		return CheckSDCardIsAvailable() && CheckAndCreateSubFolder(AppShared.RootFolder, "temp");
	}

	public static boolean CheckAndCreateSubFolder(String rootFolder, String subFolder) {
		File folder = new File(rootFolder, subFolder);
		// Also returns false when something that is not a folder already has that name, since
		// mkdirs then fails.
		return folder.isDirectory() || folder.mkdirs();
	}

	public static boolean FileOrFolderExists(String path) {
		return new File(path).exists();
	}
}
