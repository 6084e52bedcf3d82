/*
 * Runs the hand-detection image steps on small bitmaps built pixel by pixel: NV21 camera-frame
 * decoding, grey conversion, two-frame difference, threshold and mask. The difference test chains
 * the steps as detection does, grey copies feeding the difference and the difference feeding the
 * threshold, so each stage's output is checked at pixels whose input is known.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velleren.shakefighter.imageprocess.AbstractBufferedImageOp;
import com.velleren.shakefighter.imageprocess.ApplyMaskFilter;
import com.velleren.shakefighter.imageprocess.TwoFrameDifferenceFilter;
import com.velleren.shakefighter.imageprocess.TwoFrameDifferenceFilterC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image steps of the hand detection, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessTest {

	@Test
	public void cameraFrameDecodesToKnownColours() {
		// 4x2 NV21 frame: Y plane, then one V,U pair per 2x2 block.
		byte[] frame = {
			(byte) 255, (byte) 255, 16, 16,
			(byte) 255, (byte) 255, 16, 16,
			(byte) 128, (byte) 128, (byte) 240, 90 };
		// The right 2x2 block gets luma 81 and uses the second V,U pair, 240 and 90; the left
		// block keeps luma 255 with chroma 128, 128.
		frame[2] = frame[3] = frame[6] = frame[7] = 81;
		int[] out = new int[8];
		// One ARGB int per pixel in row order, so out[0] and out[5] fall in the left block and
		// out[2] and out[7] in the right block.
		UtilGeneralHelper.decodeYUV(out, frame, 4, 2);
		assertEquals(Color.WHITE, out[0]);
		assertEquals(Color.WHITE, out[5]);
		int red = out[2];
		assertTrue("red expected, got " + Integer.toHexString(red),
				Color.red(red) > 230 && Color.green(red) < 30 && Color.blue(red) < 30);
		assertEquals(red, out[7]);
	}

	@Test
	public void greyDifferenceAndThresholdFindTheMovedPart() {
		int[] bgPixels = new int[20 * 10];
		int[] fgPixels = new int[20 * 10];
		for (int i = 0; i < bgPixels.length; i++) {
			bgPixels[i] = Color.rgb(0, 0, 200);
			// Columns 10..19 turn near white; columns 0..9 keep the background blue.
			fgPixels[i] = (i % 20 >= 10) ? Color.rgb(250, 250, 250) : bgPixels[i];
		}
		Bitmap bg = Bitmap.createBitmap(bgPixels, 20, 10, Bitmap.Config.ARGB_8888);
		Bitmap fg = Bitmap.createBitmap(fgPixels, 20, 10, Bitmap.Config.ARGB_8888);

		// Called once with a given RGB_565 output and once with null, which still returns the
		// bitmap used as fgGrey.
		Bitmap bgGrey = UtilImageProcessHelper.getGrayscaleFiltered(bg, Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565));
		Bitmap fgGrey = UtilImageProcessHelper.getGrayscaleFiltered(fg, null);
		int grey = bgGrey.getPixel(0, 0);
		assertEquals(Color.red(grey), Color.blue(grey));
		// Blue 200 is expected to grey to about 200 * 28 / 256 = 21, within 8.
		assertTrue(Math.abs(Color.red(grey) - 200 * 28 / 256) <= 8);

		Bitmap difference = UtilImageProcessHelper.getTwoFrameDifferenceFiltered(fgGrey, bgGrey);
		// (2, 5) lies in the unchanged left half, (15, 5) in the whitened right half.
		assertTrue(Color.red(difference.getPixel(2, 5)) < 10);
		assertTrue(Color.red(difference.getPixel(15, 5)) > 200);
		// The difference leaves its bgGrey input unchanged.
		assertEquals(grey, bgGrey.getPixel(0, 0));
		// A channel that differs by more than 127 leaves the others as they are.
		Bitmap blue = Bitmap.createBitmap(new int[] { Color.rgb(0, 0, 200) }, 1, 1, Bitmap.Config.ARGB_8888);
		for (AbstractBufferedImageOp filter : new AbstractBufferedImageOp[] { new TwoFrameDifferenceFilter(), new TwoFrameDifferenceFilterC() }) {
			// Both filter classes must give the same pixel: blue 200 against 0 stays 200, with
			// alpha 255.
			int d = filter.filter(blue, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).getPixel(0, 0);
			assertEquals(Color.argb(255, 0, 0, 200), d);
		}

		Bitmap threshold = UtilImageProcessHelper.getThresholdFiltered(difference,
				Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 30);
		assertEquals(Color.BLACK, threshold.getPixel(2, 5));
		assertEquals(Color.WHITE, threshold.getPixel(15, 5));
	}

	@Test
	public void maskChoosesSourceWhereOpaqueAndKeepsDestinationWhereClear() {
		Bitmap src = Bitmap.createBitmap(new int[] { Color.RED, Color.RED }, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap mask = Bitmap.createBitmap(new int[] { Color.WHITE, Color.TRANSPARENT }, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap dst = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		dst.eraseColor(Color.BLUE);
		new ApplyMaskFilter(mask).filter(src, dst);
		assertEquals(Color.RED, dst.getPixel(0, 0));
		assertEquals(Color.BLUE, dst.getPixel(1, 0));
	}

	@Test
	public void greyCopyKeepsTransparency() {
		Bitmap src = Bitmap.createBitmap(new int[] { Color.TRANSPARENT, Color.RED }, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap grey = UtilImageProcessHelper.getGrayscaleFilteredAlphaTransparent(src, null);
		assertEquals(0, Color.alpha(grey.getPixel(0, 0)));
		// Red 255 greys to 76, near the standard 0.299 red weight, while the transparent pixel
		// keeps alpha 0.
		assertEquals(Color.rgb(76, 76, 76), grey.getPixel(1, 0));
	}
}
