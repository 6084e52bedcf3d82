/*
 * Compares two frames channel by channel. filter reads matching pixels of src and dst, combines
 * each pair with filterRGB into their absolute difference, and writes the result over dst with
 * setRGB. filter(int,int) offers an alternative, mid-grey-centred signed difference.
 * DifferenceLevel reports pixelsChanged as a fraction of the last frame's area.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;

public class TwoFrameDifferenceFilter extends AbstractBufferedImageOp {
	
	public int differenceThreshold = 15;
	public int differenceThresholdNeg = -15;
	
	private int width;
	private int height;
	private int pixelsChanged;
	
	/**
	 * Before the first filter call, width and height are 0, so the float division yields NaN.
	 */
	public float DifferenceLevel()
	{
		return ((float)pixelsChanged / (width * height));
	}
	
	/**
	 * dst must be at least as large as src and is overwritten. Alpha becomes |a1-a2|, so two fully
	 * opaque frames give alpha 0 at every pixel.
	 */
	public Bitmap filter(Bitmap src, Bitmap dst) {
		width = src.getWidth();
		height = src.getHeight();
	
		int[] outPixels = new int[width * height];
		int[] inPixels = new int[width * height];
		
		getRGB(src, 0, 0, width, height, inPixels);
		outPixels = getRGB(dst, 0, 0, width, height, outPixels);
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				outPixels[y * width + x] = filterRGB(src.getPixel(x, y), dst.getPixel(x, y));
			}
		}
	
		setRGB(dst, 0, 0, width, height, outPixels);
		
		return dst;
	}
	
	
	/**
	 * Each channel is c1/2 + 128 - c2/2 with integer division, so equal channels give 128 (100 and
	 * 100 give 50+128-50). The range is 1 (0 vs 255) to 255 (255 vs 0), so each value fits in its
	 * byte.
	 */
	public int filter(int rgb1, int rgb2) 
	{
		int a1 = (rgb1 >> 24) & 0xff;
		int r1 = (rgb1 >> 16) & 0xff;
		int g1 = (rgb1 >> 8) & 0xff;
		int b1 = rgb1 & 0xff;
		
		int a2 = (rgb2 >> 24) & 0xff;
		int r2 = (rgb2 >> 16) & 0xff;
		int g2 = (rgb2 >> 8) & 0xff;
		int b2 = rgb2 & 0xff;
		
		a1 = a1 / 2 + 128 - a2 / 2;
		r1 = r1 / 2 + 128 - r2 / 2;
		g1 = g1 / 2 + 128 - g2 / 2;
		b1 = b1 / 2 + 128 - b2 / 2;
		
		int result = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
		
		return result;
	}
	
	
	/**
	 * Absolute difference per channel, for example red 200 against 150 gives 50. Results stay in
	 * 0..255.
	 */
	public int filterRGB(int rgb1, int rgb2) 
	{
		int a1 = (rgb1 >> 24) & 0xff;
		int r1 = (rgb1 >> 16) & 0xff;
		int g1 = (rgb1 >> 8) & 0xff;
		int b1 = rgb1 & 0xff;
		
		int a2 = (rgb2 >> 24) & 0xff;
		int r2 = (rgb2 >> 16) & 0xff;
		int g2 = (rgb2 >> 8) & 0xff;
		int b2 = rgb2 & 0xff;
		
		int result = 0;
		
		if((a1 - a2) < 0) {a2 = -(a1 - a2);}
		else {a2 = (a1 - a2);}
		
		if((r1 - r2) < 0) {r2 = -(r1 - r2);}
		else {r2 = (r1 - r2);}
		
		if((g1 - g2) < 0) {g2 = -(g1 - g2);}
		else {g2 = (g1 - g2);}
		
		if((b1 - b2) < 0) {b2 = -(b1 - b2);}
		else {b2 = (b1 - b2);}
		
		result = (a2 << 24) | (r2 << 16) | (g2 << 8) | b2;
			
		return result;
	}
	
		
	public String toString() {
		return "Two Frame Difference";
	}
}
