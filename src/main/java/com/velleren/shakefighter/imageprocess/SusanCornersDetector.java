/*
 * Finds corner-like points in a bitmap with a SUSAN-style test and stores them in the static
 * cornerList. filter makes two passes. The first scores each pixel at least 3 from the border by
 * counting similar pixels in a 37-pixel circular mask around it. The second keeps only pixels
 * whose score is a local maximum over a 5x5 window. drawMarker and drawUpperEdgePoints paint onto
 * a bitmap, with scale mapping detector coordinates to bitmap coordinates. drawMarker reads
 * cornerList, so filter must run first.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.velleren.shakefighter.HandFigures;

import java.util.ArrayList;

public class SusanCornersDetector {

	public static ArrayList<Point> cornerList;
	private int differenceThreshold = 18;
	private int geometricalThreshold = 18;

	/**
	 * Half-widths of the mask rows for dy = -3..3. The rows are 3, 5, 7, 7, 7, 5 and 3 pixels
	 * wide, 37 pixels in all including the centre.
	 */
	private static int rowRadius [] = {1, 2, 3, 3, 3, 2, 1};
	
	private int width;
	private int height;
	
	private int stride;
	private int offset;
	
	float weightHue;
	float weightSaturation;
	float weightValue;
	float minDistance;
	
	public SusanCornersDetector(){
		weightHue = 1.0f;
		weightSaturation = 1.0f;
		weightValue = 1.0f;
		
		minDistance = Float.MAX_VALUE;
	}
	
	public void filter(Bitmap src, int handColor) {
		width = src.getWidth();
		height = src.getHeight();

		stride = width;
		offset = stride - width;

		stride = width * 3 + 3;
		int[][] susanMap = new int[height][width];

		int i, j, maxY, maxX, x, y;
		int pixel;

		for (y = 3, maxY = height - 3; y < maxY; y++) {
			for (x = 3, maxX = width - 3; x < maxX; x++) {
				
				pixel = src.getPixel(x, y);

				int usan, cx, cy;
				int dx, dy, radius;
				usan = cx = cy = 0;
				for (dy = -3; dy <= 3; dy++) {
					radius = rowRadius[dy + 3];
					for (dx = -radius; dx <= radius; dx++) {
						// Compares the whole packed ARGB ints, not single channels. Two pixels
						// that differ by 1 in red alone differ by 65536, far above 18. By contrast
						// 0xFF0000FF and 0xFF000100 differ by only 1.
						if (Math.abs(pixel - src.getPixel(x + dx, y + dy)) <= differenceThreshold) {							
							usan++;
							cx += (x + dx);
							cy += (y + dy);
						}
					}
				}

				// The centre always matches itself, so usan is at least 1 and the divisions are
				// safe. The centroid is truncated by integer division. If it lands exactly on the
				// centre the score is 0; otherwise the score is 18 - usan, so usan 10 gives 8.
				if (usan < geometricalThreshold) {
					cx = cx / usan;
					cy = cy / usan;
					if (x == cx && y == cy)
						usan = 0;
					else
						usan = (geometricalThreshold - usan);
				} else
					usan = 0;

				susanMap[y][x] = usan;
			}
		}

		// Replaced on every call, and shared by all instances because it is static.
		cornerList = new ArrayList<Point>();
		// Indices x±2 and y±2 stay in bounds for this range. The 3-pixel margin of susanMap is 0
		// and never becomes a corner. A pixel is dropped only when some neighbour is strictly
		// greater, so equal neighbouring maxima are all kept.
		for (y = 2, maxY = height - 2; y < maxY; y++) {
			for (x = 2, maxX = width - 2; x < maxX; x++) {
				int curValue = susanMap[y][x];
				if(curValue != 0){
					for(i = -2; i <= 2; i++){
						for(j = -2; j <= 2; j++){
							if(susanMap[y+i][x+j] > curValue){
								curValue = 0;
								break;
							}
						}
						if(curValue == 0)
							break;
					}
					
					if(curValue != 0){
						cornerList.add(new Point(x, y));
					}
				}
			}
		}	
	}
	

	
	/**
	 * Uses the same metric as HandSkinFilter. Hue is folded to at most 0.5 of the colour circle,
	 * and a bad array makes the method return 0.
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
	 * Draws a 3x3 outlined square at each scaled corner from the last filter call.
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

	/**
	 * Only non-null cells with a point and isFarPoint set are drawn. Each gets a filled square
	 * from (x-4,y-4) to (x+8,y+8) and a label placed 10 pixels to its right, built from its list
	 * index and its angle truncated to an int, such as "5(42)". indexOf returns the first equal
	 * element, so duplicate cells share one index.
	 */
	public void drawUpperEdgePoints(Bitmap bitmap, int color, int scale, ArrayList<HandFigures.GridCell> edgePoints)
	{
		Canvas canvas = new Canvas(bitmap);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		
		Paint txtPaint = new Paint();
		txtPaint.setColor(0xFF000000);
		txtPaint.setTextSize(14);
		txtPaint.setStyle(Paint.Style.FILL);
		
		int x, y;
		
		Rect bounds = new Rect();
		for(HandFigures.GridCell gc:edgePoints){
			if(gc != null && gc.point != null && gc.isFarPoint){
				x = gc.point.x * scale;
				y = gc.point.y * scale;
				Rect rt = new Rect(x - 4, y - 4, x + 8, y + 8);
				canvas.drawRect(rt, mPaint);
				
				String gcIndex;
				gcIndex = new StringBuilder(String.valueOf(edgePoints.indexOf(gc))).
						append("(").append(String.valueOf((int)(gc.angle))).append(")").toString();
				txtPaint.getTextBounds(gcIndex, 0, 1, bounds);
				canvas.drawText(gcIndex, x+10, y , txtPaint);
				
			}
		}
	}
}
