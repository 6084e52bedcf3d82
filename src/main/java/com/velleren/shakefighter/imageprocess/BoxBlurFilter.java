/*
 * filter runs iterations rounds of two passes over an int copy of src and writes the result into
 * dst; blur does one pass, reading rows and writing them as columns.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;

/**
 * Averages each pixel with its neighbours in a box of hRadius by vRadius, channel by channel,
 * alpha included, repeated iterations times. src and dst may be the same bitmap.
 */
public class BoxBlurFilter extends AbstractBufferedImageOp {
	private float hRadius;
	private float vRadius;
	private int iterations;

	public BoxBlurFilter(float hRadius, float vRadius, int iterations) {
		this.hRadius = hRadius;
		this.vRadius = vRadius;
		this.iterations = iterations;
	}

	public Bitmap filter(Bitmap src, Bitmap dst) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (dst == null)
			dst = createCompatibleDestImage(src);
		int[] in = getRGB(src, 0, 0, width, height, null);
		int[] out = new int[width * height];
		// With zero iterations, src is copied to dst unchanged.
		for (int i = 0; i < iterations; i++) {
			// A horizontal pass writes transposed, so the second pass blurs the columns.
			blur(in, out, width, height, (int) hRadius);
			blur(out, in, height, width, (int) vRadius);
		}
		// After the second pass of each round the data is back in its first orientation, so in
		// holds the result.
		setRGB(dst, 0, 0, width, height, in);
		return dst;
	}

	/** Blurs each row of in and writes it as a column of out, clamping at the edges. */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int count = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					// Edge clamping repeats the border pixel: at x 0 with radius 4, the four left
					// samples all read index 0, so the 9-sample sum still divides by 9.
					int rgb = in[y * width + Math.min(Math.max(x + k, 0), width - 1)];
					a += (rgb >>> 24);
					r += (rgb >> 16) & 0xff;
					g += (rgb >> 8) & 0xff;
					b += rgb & 0xff;
				}
				out[x * height + y] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
