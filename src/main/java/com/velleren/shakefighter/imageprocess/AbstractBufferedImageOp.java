/*
 * Base for the bitmap filters. Subclasses implement filter, and the helpers move a rectangle of
 * pixels between a bitmap and a row-major int array that uses the rectangle's width as its stride.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;

/**
 * A filter from one bitmap into another, with row-major pixel access helpers.
 */
public abstract class AbstractBufferedImageOp {

	public abstract Bitmap filter(Bitmap src, Bitmap dst);

	/** A mutable ARGB bitmap of src's size. */
	public Bitmap createCompatibleDestImage(Bitmap src) {
		return Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** Reads the w x h pixels at (x, y) into pixels, allocated when null or too small. */
	public int[] getRGB(Bitmap image, int x, int y, int width, int height, int[] pixels) {
		// A caller's array is reused when it holds at least width * height values.
		if (pixels == null || pixels.length < width * height)
			pixels = new int[width * height];
		image.getPixels(pixels, 0, width, x, y, width, height);
		return pixels;
	}

	public void setRGB(Bitmap image, int x, int y, int width, int height, int[] pixels) {
		image.setPixels(pixels, 0, width, x, y, width, height);
	}
}
