/*
 * Base for filters that change each pixel on its own. filter reads src into an array, replaces
 * each value with filterRGB of its coordinates and value, and writes the array to dst.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;

/**
 * A filter that maps each pixel on its own.
 */
public abstract class PointFilter extends AbstractBufferedImageOp {

	protected boolean canFilterIndexColorModel = false;

	/** A null dst gets a new ARGB bitmap; dst is returned. */
	public Bitmap filter(Bitmap src, Bitmap dst) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (dst == null)
			dst = createCompatibleDestImage(src);
		int[] pixels = getRGB(src, 0, 0, width, height, null);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index with stride width, as getRGB lays the pixels out.
				int i = y * width + x;
				pixels[i] = filterRGB(x, y, pixels[i]);
			}
		}
		setRGB(dst, 0, 0, width, height, pixels);
		return dst;
	}

	public abstract int filterRGB(int x, int y, int rgb);

	/** As filterRGB, for images whose transparent parts must stay transparent. */
	public abstract int filterRGBAlphaTransparent(int x, int y, int rgb);
}
