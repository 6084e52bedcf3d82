/*
 * Holds the process-wide state that the screens, the camera preview and the image steps read and
 * write directly, plus fixed tables that map game indexes to drawable resources. gRequestMode
 * carries the hand-off between input and preview: the tests see 100 when idle, 102 once a point
 * starts, 301 while the foreground frame is requested and 10 during motion detection. The tables
 * are looked up by position, so moving an entry changes what every index shows.
 */
package com.velleren.shakefighter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;

/**
 * State shared by all screens, the camera preview and the image processing.
 */
public class AppShared {
	/** 100 is idle: every input handler waits for it. The other codes are the preview steps. */
	public static int gRequestMode = 100;
	/** 1 camera, 2 manual. */
	public static int PlayMode = 1;
	/** 1 on, 2 off. */
	public static int SoundMode = 1;
	public static int FilterThreshold = 30;
	public static int ScaleDown = 4;
	/** Seconds from the start of a point to the first saved frame. */
	public static int TotalTwoFrameTime = 2;
	/** Milliseconds before each frame request. */
	public static int FrameDelay = 100;
	public static int BgFrameDelay = 100;
	public static int FgFrameDelay = 100;
	public static int NewDetectionDelay = 100;
	/**
	 * The tests compare TimeTwoFramesStart before and after a tap to tell whether a point was
	 * started.
	 */
	public static long TimeTwoFramesStart = 0;
	public static long TimeFrameSaveStart = 0;
	public static int ProcessingStatus = 0;
	/**
	 * The motion detection test expects this to be false once a frame has been handled.
	 */
	public static boolean gDataProcessing = false;

	// Preview frames and the bitmaps made from them
	public static int gPreviewWidth = 0;
	/**
	 * With gPreviewWidth this gives the frame size: the int frames hold width * height values and
	 * the NV21 byte frames hold width * height * 3 / 2 bytes, as decodeYUV reads them.
	 */
	public static int gPreviewHeight = 0;
	public static byte[] gPreviewData;
	public static byte[] gPreviewBgData;
	public static byte[] gPreviewFgData;
	public static int[] gPreviewDataInt;
	public static int[] gPreviewDataIntFull;
	/**
	 * Keeps an earlier decoded frame for motion detection to compare the next one with; the motion
	 * test expects it to be set after the first frame.
	 */
	public static int[] gPreviewDataIntPrevious;
	public static int[] gPreviewBgInt;
	public static int[] gPreviewFgInt;
	public static Bitmap BgFull, BgSmall, BgSmallG;
	public static Bitmap FgFull, FgSmall, FgSmallG;
	/**
	 * CornerDraw is the bitmap the fight screen shows in imgHandPoints, and the camera test
	 * expects it to be as wide as the preview.
	 */
	public static Bitmap CornerDraw, CornerDrawTh;

	// Motion detection and photo saving
	public static boolean StopDetectionProcess = false;
	public static int DetectMode = 1;
	public static int ImageMode = 1;
	public static int AutofocusMode = 0;
	public static int ImagesizeMode = 3;
	public static int FrameNumber = 0;
	public static String CurrentBurstFolder = "";
	public static String gLastPhotoPath = "";
	public static Camera.Size LargeSize, SmallSize;
	/**
	 * Starts empty; the motion test sets it to the whole 640 x 480 preview.
	 */
	public static Rect DetectionArea = new Rect();

	/**
	 * Computed once, when the class loads, from the external storage directory; the grey cache
	 * files live in its temp folder.
	 */
	public static String RootFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShakeFighter/";
	public static boolean ShowAdView = true;
	public static boolean ShowAdViewForAmazon = false;

	public static Context gContext;
	public static Resources gResources;
	public static Players AppPlayers = null;

	/** Indexed as HandFigures' Figure_* constants. */
	public static final int[] AppHandFigureImage = {
		R.drawable.figure_none, R.drawable.figure_rock, R.drawable.figure_scissor, R.drawable.figure_paper,
		R.drawable.figure_rock_gray, R.drawable.figure_scissor_gray, R.drawable.figure_paper_gray,
		R.drawable.cheatbomb };

	/** 0 ready, 1-3 figures, 4 no hand, 5 draw, 6 point won, 7 point lost, 8 match won, 9 match lost, 10-16 rounds. */
	public static final int[] AppRefereeImage = {
		R.drawable.referee_ready_wh, R.drawable.referee_rock_wh, R.drawable.referee_scissor_wh,
		R.drawable.referee_paper_wh, R.drawable.referee_error_wh, R.drawable.referee_match_wh,
		R.drawable.referee_win_wh, R.drawable.referee_loss_wh, R.drawable.referee_congrats_wh,
		R.drawable.referee_failed_wh, R.drawable.referee_round1_wh, R.drawable.referee_round2_wh,
		R.drawable.referee_round3_wh, R.drawable.referee_round4_wh, R.drawable.referee_round5_wh,
		R.drawable.referee_round6_wh, R.drawable.referee_round7_wh };

	/** 0 unlit, 1-5 the lit steps ready, start, hand, shake, result. */
	public static final int[] AppPlayStepImage = {
		R.drawable.circle_black, R.drawable.circle_green, R.drawable.circle_yellow,
		R.drawable.circle_orange, R.drawable.circle_red, R.drawable.circle_blue };

	/** 1-3 lit score marks, 4-6 the same unlit. */
	public static final int[] AppHandNumberImage = {
		R.drawable.figure_none, R.drawable.figure_num1, R.drawable.figure_num2, R.drawable.figure_num3,
		R.drawable.figure_num1_gray, R.drawable.figure_num2_gray, R.drawable.figure_num3_gray };

	/** Indexed by player id. */
	public static final int[] AppPlayersImage = {
		R.drawable.player_01, R.drawable.player_02, R.drawable.player_03, R.drawable.player_04,
		R.drawable.player_05, R.drawable.player_06, R.drawable.player_07, R.drawable.player_08,
		R.drawable.player_09, R.drawable.player_10, R.drawable.player_11, R.drawable.player_12,
		R.drawable.player_13, R.drawable.player_14, R.drawable.player_15, R.drawable.player_16,
		R.drawable.player_17, R.drawable.player_18, R.drawable.player_19, R.drawable.player_20 };

	/**
	 * Has the same length and order as PlayerItemsPosition, and index N is the source of the
	 * temp/item_g_N.png cache file.
	 */
	public static final int[] PlayerItemsImage = {
		R.drawable.item_01, R.drawable.item_02, R.drawable.item_03, R.drawable.item_04,
		R.drawable.item_05, R.drawable.item_06, R.drawable.item_07, R.drawable.item_08,
		R.drawable.item_09, R.drawable.item_10, R.drawable.item_11, R.drawable.item_12,
		R.drawable.item_13, R.drawable.item_14, R.drawable.item_15, R.drawable.item_16,
		R.drawable.item_17, R.drawable.item_18, R.drawable.item_19, R.drawable.item_20,
		R.drawable.item_21, R.drawable.item_22, R.drawable.item_23, R.drawable.item_24,
		R.drawable.item_25, R.drawable.item_26, R.drawable.item_27, R.drawable.item_28,
		R.drawable.item_29, R.drawable.item_30, R.drawable.item_31, R.drawable.item_32,
		R.drawable.item_33, R.drawable.item_34, R.drawable.item_35, R.drawable.item_36,
		R.drawable.item_37, R.drawable.item_38, R.drawable.item_39, R.drawable.item_40 };

	/** x the opponent's id, y the round whose win gives the item: two items per opponent, rounds 1 and 2. */
	public static final Point[] PlayerItemsPosition = new Point[40];
	static {
		// Entry i goes to opponent i / 2 in round i % 2 + 1. So items 8 and 9 are opponent 4's
		// rounds 1 and 2, item 39 is opponent 19's round 2, and the 40 entries cover the 20 player
		// ids.
		for (int i = 0; i < PlayerItemsPosition.length; i++) {
			PlayerItemsPosition[i] = new Point(i / 2, i % 2 + 1);
		}
	}
}
