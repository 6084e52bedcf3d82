/*
 * Turns a bitmap into a grey mask of skin-like pixels. Each interior pixel is converted to HSV,
 * and its distance to a target colour is mapped to a shade: white or near-white for close matches,
 * black otherwise. filter writes these shades into dst, using getHsvDistance as the metric with
 * the equal weights set in the constructor. drawMarker draws small squares at the points in the
 * static cornerList. This class never fills that list, so it must be set elsewhere before
 * drawMarker runs.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class HandSkinFilter {

	/**
	 * Static, so one list is shared by every instance and read by drawMarker.
	 */
	public static ArrayList<Point> cornerList;
	
	

	private int differenceThreshold = 18;
	private int geometricalThreshold = 18;

	private static int rowRadius [] = {1, 2, 3, 3, 3, 2, 1};
	
	private int width;
	private int height;
	
	private int stride;
	private int offset;
	
	float weightHue;
	float weightSaturation;
	float weightValue;
	float minDistance;
	
	public HandSkinFilter(){
		weightHue = 1.0f;
		weightSaturation = 1.0f;
		weightValue = 1.0f;
		
		minDistance = Float.MAX_VALUE;
	}
	/**
	 * A 3-pixel margin on every side is skipped, so those dst pixels keep their old values. dst
	 * must be at least as large as src. Distance bands map to shades: up to 0.35 gives white,
	 * (0.35,0.37] gives FE, (0.37,0.4] FA, (0.4,0.42] EF, (0.42,0.45] EE, (0.45,0.5] CC, and
	 * anything above 0.5 gives black.
	 */
	public Bitmap filter(Bitmap src, Bitmap dst, int targetColor) {
		width = src.getWidth();
		height = src.getHeight();

		stride = width;
		offset = stride - width;

		stride = width * 3 + 3;

		int maxY, maxX, x, y;
		
		int pixel1=0;
		for (y = 3, maxY = height - 3; y < maxY; y++) 
		{
			for (x = 3, maxX = width - 3; x < maxX; x++) 
			{
				pixel1 = src.getPixel(x, y);
				
				float hsv1[] = new float[3];
				float hsv2[] = new float[3];
				Color.colorToHSV(pixel1, hsv1);
				Color.colorToHSV(targetColor, hsv2);
				float targetColorDistance = getHsvDistance(hsv1, hsv2);
				
				// For example, a distance of 0.41 passes the earlier tests and lands in the
				// (0.4,0.42] band, so the pixel becomes 0xFFEFEFEF.
				if(targetColorDistance <= 0.35f)
				{
					dst.setPixel(x, y, 0xFFFFFFFF);
				}
				else if(targetColorDistance  > 0.3f && targetColorDistance <= 0.35f)
				{
					dst.setPixel(x, y, 0xFFFFFFFF);
				}
				else if(targetColorDistance >0.35f && targetColorDistance<=0.37f)
				{
					dst.setPixel(x, y, 0xFFFEFEFE);
				}
				else if(targetColorDistance >0.37f && targetColorDistance<=0.4f)
				{
					dst.setPixel(x, y, 0xFFFAFAFA);
				}
				else if(targetColorDistance >0.4f && targetColorDistance<=0.42f)
				{
					dst.setPixel(x, y, 0xFFEFEFEF);
				}
				else if(targetColorDistance >0.42f && targetColorDistance<=0.45f)
				{
					dst.setPixel(x, y, 0xFFEEEEEE);
				}
				else if(targetColorDistance >0.45f && targetColorDistance<=0.5f)
				{
					dst.setPixel(x, y, 0xFFCCCCCC);
				}
				else
					dst.setPixel(x, y, 0xFF000000);
			}
		}
		return dst;
	}
	

	/**
	 * Takes the smaller of a and b, compares that winner with c, then with d. If a equals b, the a
	 * branch yields the same value.
	 */
	private float getMin(float a, float b, float c, float d) {
		float min = 0.0f;
		min = (a < b ? a : b);
		min = (min == a ? (a < c ? a : c) : (b < c ? b : c));
		min = (min < d ? min : d);
		return min;
	}

	private float getMax(float a, float b, float c, float d) {
		float max = 0.0f;
		max = (a > b ? a : b);
		max = (max == a ? (a > c ? a : c) : (b > c ? b : c));
		max = (max > d ? max : d);
		return max;
	}
	
	/**
	 * Hue difference is taken as a fraction of 360 and folded so it is never above 0.5. For
	 * example, hues 350 and 10 give 340/360 = 0.944, which folds to 0.056. With unit weights the
	 * result lies in 0..1.5. A null or short array throws before curDistance is assigned, so the
	 * method prints the stack trace and returns 0.
	 */
	public float getHsvDistance(float nHsv1[], float nHsv2[]) 
	{
		// HSV iH = 0.0 - 360.0
		// iS = 0.0 - 1.0
		// iV = 0.0 - 1.0
		float iDiffH = 0;
		float iDiffS = 0;
		float iDiffV = 0;
		float curDistance = 0.0f;

		try {
			iDiffH = Math.abs((nHsv1[0] - nHsv2[0])/360.0f);
			// calculate distance (shortest of both directions)
			if (iDiffH > 0.5f)
				iDiffH = 1.0f - iDiffH;
			iDiffS = nHsv1[1] - nHsv2[1];
			iDiffV = nHsv1[2] - nHsv2[2];

			curDistance = (float) Math
					.sqrt(weightHue * Math.pow(iDiffH, 2.0f) + weightSaturation
							* Math.pow(iDiffS, 2.0f) + weightValue
							* Math.pow(iDiffV, 2.0f));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return curDistance;
	}
	
	/**
	 * The threshold is inclusive: a distance exactly equal to k counts as similar.
	 */
	private boolean isSimilar(float nHsv1[], float nHsv2[], float k) 
	{
		boolean rt = false;
		float distance = getHsvDistance(nHsv1, nHsv2);
		if (distance <= k)
			rt = true;
		return rt;
	}
	
	/**
	 * Each point is multiplied by scale and gets a 3x3 outlined square with its top-left corner at
	 * the scaled point. A null cornerList throws here.
	 */
	public void drawMarker(Bitmap bitmap, int color, int scale)
	{
		Canvas canvas = new Canvas(bitmap);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		int x,y;
		for(Point point:cornerList){
			x = point.x * scale;
			y = point.y * scale;
			Rect rt = new Rect(x, y, x + 3, y + 3);
			canvas.drawRect(rt, mPaint);
		}
	}
}
