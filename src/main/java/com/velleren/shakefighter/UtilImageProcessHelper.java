/*
 * Wraps the imageprocess filters into the steps used by the hand detection and the loading screen:
 * grey conversion, frame difference, threshold, centre colour sampling and corner detection. Each
 * helper reads a whole bitmap into an int array, maps it and writes it back, so src and dst must
 * be the same size. prepareGrayscaleImages uses the grey and blur steps to write the grey player
 * and item cache files, then signals its handler.
 */
package com.velleren.shakefighter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;

import com.velleren.shakefighter.imageprocess.BoxBlurFilter;
import com.velleren.shakefighter.imageprocess.GrayscaleFilter;
import com.velleren.shakefighter.imageprocess.SusanCornersDetector;
import com.velleren.shakefighter.imageprocess.TwoFrameDifferenceFilter;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The image steps of the hand detection, built on the filters in imageprocess.
 */
public class UtilImageProcessHelper {

	/** Grey version of src written into dst (a new bitmap when dst is null); returns dst. */
	public static Bitmap getGrayscaleFiltered(Bitmap src, Bitmap dst) {
		return new GrayscaleFilter().filter(src, dst);
	}

	/** As getGrayscaleFiltered, keeping src's transparency, into a new ARGB bitmap when dst is null. */
	public static Bitmap getGrayscaleFilteredAlphaTransparent(Bitmap src, Bitmap dst) {
		GrayscaleFilter filter = new GrayscaleFilter();
		int width = src.getWidth();
		int height = src.getHeight();
		if (dst == null)
			dst = filter.createCompatibleDestImage(src);
		int[] pixels = filter.getRGB(src, 0, 0, width, height, null);
		for (int i = 0; i < pixels.length; i++) {
			// Converts the row-major index back to coordinates: at width 64, i = 130 is x 2, y 2.
			pixels[i] = filter.filterRGBAlphaTransparent(i % width, i / width, pixels[i]);
		}
		filter.setRGB(dst, 0, 0, width, height, pixels);
		return dst;
	}

	/**
	 * Per-channel difference of two frames of the same size, in a new opaque bitmap; neither frame
	 * is changed.
	 */
	public static Bitmap getTwoFrameDifferenceFiltered(Bitmap foreground, Bitmap background) {
		// A mutable RGB_565 copy of background serves as the filter's destination, so the result
		// carries no alpha.
		Bitmap dst = background.copy(Bitmap.Config.RGB_565, true);
		return new TwoFrameDifferenceFilter().filter(foreground, dst);
	}

	/** White where src's grey level is above threshold, black elsewhere; returns dst. */
	public static Bitmap getThresholdFiltered(Bitmap src, Bitmap dst, int threshold) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int rgb = pixels[i];
			// The weights 77 + 151 + 28 sum to 256, so the shift keeps grey within 0..255; pure
			// white gives 255.
			int gray = (((rgb >> 16) & 0xff) * 77 + ((rgb >> 8) & 0xff) * 151 + (rgb & 0xff) * 28) >> 8;
			pixels[i] = gray > threshold ? 0xFFFFFFFF : 0xFF000000;
		}
		dst.setPixels(pixels, 0, width, 0, 0, width, height);
		return dst;
	}

	/** Average colour of the middle quarter of src (half its width by half its height). */
	public static int getAverageCenterColor(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		long r = 0, g = 0, b = 0, count = 0;
		// At 640 x 480 this visits x 160 to 479 and y 120 to 359, which is 76800 pixels.
		for (int y = height / 4; y < height * 3 / 4; y++) {
			for (int x = width / 4; x < width * 3 / 4; x++) {
				int rgb = src.getPixel(x, y);
				r += (rgb >> 16) & 0xff;
				g += (rgb >> 8) & 0xff;
				b += rgb & 0xff;
				count++;
			}
		}
		// The range is empty when width or height is 1, since 1 / 4 and 3 / 4 both truncate to 0;
		// the result is then opaque black.
		if (count == 0)
			return 0xFF000000;
		return 0xFF000000 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
	}

	/** Corners found in src; with drawMarker they are also marked on src in markerColor. */
	public static ArrayList<Point> getSusanCornerDetectored(Bitmap src, int handColor, boolean drawMarker, int markerColor, int scale) {
		SusanCornersDetector detector = new SusanCornersDetector();
		detector.filter(src, handColor);
		if (drawMarker)
			detector.drawMarker(src, markerColor, scale);
		// The corners come from the detector class's static cornerList, not from the detector
		// instance.
		return SusanCornersDetector.cornerList;
	}

	/**
	 * Writes the grey cache files that the fight screen's lists read, temp/player_g_N.png and
	 * temp/item_g_N.png under RootFolder, made as those lists make them, then sends handler the
	 * message that ends loading.
	 */
	public static void prepareGrayscaleImages(Resources res, Handler handler) {
		// Without mounted storage nothing is written, yet the message below is still sent, so
		// loading always ends.
		if (UtilGeneralHelper.CheckSDCardIsAvailable()) {
			for (int i = 0; i < AppShared.AppPlayersImage.length; i++) {
				Bitmap gray = getGrayscaleFilteredAlphaTransparent(BitmapFactory.decodeResource(res, AppShared.AppPlayersImage[i]), null);
				saveImage(gray, AppShared.RootFolder + "/temp/player_g_" + i + ".png");
			}
			for (int i = 0; i < AppShared.PlayerItemsImage.length; i++) {
				Bitmap gray = getGrayscaleFilteredAlphaTransparent(BitmapFactory.decodeResource(res, AppShared.PlayerItemsImage[i]), null);
				// Blurred in place. Only item images get the blur; the player images stay sharp.
				gray = new BoxBlurFilter(4.0f, 4.0f, 1).filter(gray, gray);
				saveImage(gray, AppShared.RootFolder + "/temp/item_g_" + i + ".png");
			}
		}
		handler.sendEmptyMessage(1);
	}

	private static void saveImage(Bitmap image, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
