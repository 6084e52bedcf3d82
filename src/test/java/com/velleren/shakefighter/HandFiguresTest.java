/*
 * Checks HandFigures' grid analysis without a camera. Corner points are placed on a known grid,
 * and the static results are read back: the grid cells, the far-point cells and Figure. figure()
 * runs the needed order for each pattern: initGridValues builds the grid for the image size,
 * loadGridPoints sorts the corners into cells, and analyzePoints sets Figure and reports through
 * the handler.
 */
package com.velleren.shakefighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HandFigures on crafted corner points, on the 160x120 threshold image of a 640x480 preview: a
 * 96-pixel square grid at left 32, top 12, of 16x16 cells of 6 pixels, centred at (80, 60).
 */
@RunWith(RobolectricTestRunner.class)
public class HandFiguresTest {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The centre of the cell x cells right (negative: left) and y cells above the grid centre. */
	private static Point tip(int x, int y) {
		// x = 1..8 maps to columns 8..15 and x = -1..-8 to columns 7..0, so there is no x = 0;
		// tip(4, 8) is column 11, row 0, at (101, 15).
		int col = x < 0 ? 8 + x : x + 7;
		return new Point(32 + 6 * col + 3, 12 + 6 * (8 - y) + 3);
	}

	private static HandFigures.GridCell cellOf(Point p) {
		// Cells are listed column by column: (101, 15) gives 11 * 16 + 0 = 176.
		return HandFigures.GridCells.get((p.x - 32) / 6 * 16 + (p.y - 12) / 6);
	}

	private int figure(Point... corners) {
		HandFigures.initGridValues(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		HandFigures.loadGridPoints(new ArrayList<>(Arrays.asList(corners)));
		HandFigures.analyzePoints(handler);
		assertTrue("result reported", handler.hasMessages(500));
		// Removed so the report stays out of the main looper's queue.
		handler.removeMessages(500);
		return HandFigures.Figure;
	}

	@Test
	public void gridKeepsTopmostCornerPerCellAndFarthestPerAngleBand() {
		HandFigures.initGridValues(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		// On an 80x60 image the grid scales by half: left 16, top 6, cells of 3 pixels.
		assertEquals(new Rect(16, 6, 19, 9), HandFigures.GridCells.get(0).rect);
		HandFigures.initGridValues(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		assertEquals(256, HandFigures.GridCells.size());
		// Column 3, row 5: left 32 + 18 = 50, top 12 + 30 = 42.
		assertEquals(new Rect(50, 42, 56, 48), HandFigures.GridCells.get(3 * 16 + 5).rect);

		// lower shares upRight's cell 2 pixels further down and is loaded first, so keeping
		// upRight shows that the topmost corner wins, not the first one loaded.
		Point upRight = tip(4, 8), lower = new Point(upRight.x, upRight.y + 2);
		Point sameBand = tip(3, 7), near = tip(1, 2), upLeft = tip(-4, 8), right = tip(8, 1);
		Point outside = new Point(10, 20), belowCentre = new Point(80, 70);
		HandFigures.loadGridPoints(new ArrayList<>(Arrays.asList(
				lower, upRight, sameBand, near, upLeft, right, outside, belowCentre)));

		assertFalse(HandFigures.HandCornersInGrid.contains(outside));
		assertSame("topmost corner of the cell", upRight, cellOf(upRight).point);
		assertNull("below the centre", cellOf(belowCentre).point);
		assertNull("nearer than 60% of the longest", cellOf(near).point);
		assertFalse("farther point in its 15-degree band wins", cellOf(sameBand).isFarPoint);
		ArrayList<Point> far = new ArrayList<>();
		for (HandFigures.GridCell gc : HandFigures.FarPointGridCells)
			far.add(gc.point);
		assertEquals("far points by rising angle", Arrays.asList(right, upRight, upLeft), far);
	}

	@Test
	public void fingertipPatternsGiveTheFigure() {
		// Each pattern is a set of corner points placed on the upper half of the grid, mirrored
		// left and right of the centre.
		assertEquals("V of two fingers", HandFigures.Figure_Scissor, figure(tip(4, 8), tip(-4, 8)));
		assertEquals("five spread fingers", HandFigures.Figure_Paper,
				figure(tip(8, 3), tip(4, 7), tip(2, 8), tip(-3, 7), tip(-7, 3)));
		assertEquals("fist outline", HandFigures.Figure_Rock, figure(tip(7, 3), tip(6, 5), tip(4, 7),
				tip(2, 8), tip(-2, 8), tip(-4, 7), tip(-6, 5), tip(-7, 3)));
		assertEquals("no corner above the centre", HandFigures.Figure_None,
				figure(new Point(80, 70), new Point(60, 100)));
	}
}
