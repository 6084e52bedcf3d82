/*
 * Repeats the two-frame difference of TwoFrameDifferenceFilter and adds filterBackgroundPixels.
 * That method marks, channel by channel, whether two frames differ, giving 255 where they differ
 * and 0 where they match. Both filter and filterBackgroundPixels overwrite dst and record the
 * frame size that DifferenceLevel divides by.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

public class TwoFrameDifferenceFilterC extends AbstractBufferedImageOp {
	
	public int differenceThreshold = 15;
	public int differenceThresholdNeg = -15;
	
	public static ArrayList<Point> cornerList;
	private int differenceThreshold2 = 18;
	private int geometricalThreshold2 = 18;

	private static int rowRadius [] = {1, 2, 3, 3, 3, 2, 1};
	
	private int width;
	private int height;
	
	private int pixelsChanged;
	private int stride;
	private int offset;
	
	/**
	 * Before any filtering, width and height are 0 and this returns NaN.
	 */
	public float DifferenceLevel()
	{
		return ((float)pixelsChanged / (width * height));
	}
	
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
	 * Same mid-grey-centred difference as TwoFrameDifferenceFilter: equal channels give 128, and
	 * results lie in 1..255.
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
	 * Absolute per-channel difference, each in 0..255.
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
	
	/**
	 * outPixels starts at zero and the 3-pixel margin is never set, so the whole array overwrites
	 * dst and the margin becomes 0x00000000. dst must be at least as large as src.
	 */
	public Bitmap filterBackgroundPixels(Bitmap src, Bitmap dst) 
	{
		width = src.getWidth();
		height = src.getHeight();

		stride = width;
		offset = stride - width;

		stride = width * 3 + 3;
		
		int[] outPixels = new int[width * height];
		int maxY,maxX,x,y;
		
		for (y=3, maxY=height-3; y<maxY; y++) 
		{
		    for (x=3,maxX=width-3; x<maxX; x++)
		    {
		    	outPixels[y * width + x] = needFilter(src.getPixel(x, y), dst.getPixel(x, y));
		    }
		}
	
		setRGB(dst, 0, 0, width, height, outPixels);
		
		return dst;		
	}
	
	/**
	 * For example, 0xFF102030 against 0xFF102031 gives 0x000000FF. Fully unchanged pixels give 0,
	 * and equal alpha always yields alpha 0.
	 */
	public int needFilter(int rgb1, int rgb2)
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
		
		a1 = (a1 == a2)?0:255;
		r1 = (r1 == r2)?0:255;
		g1 = (g1 == g2)?0:255;
		b1 = (b1 == b2)?0:255;
		
		result = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
		
		return result;
	}	
		
	public String toString() {
		return "Two Frame Difference";
	}
}
