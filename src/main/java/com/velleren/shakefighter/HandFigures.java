/*
 * Classifies a hand as rock, scissor or paper from corner points, with all working state in static
 * fields. Per frame, initGridValues lays a square 16×16 grid over the image and resets the
 * extremes. loadGridPoints then keeps the topmost corner above the grid centre in each cell, gives
 * it a distance and an angle, filters it, marks the farthest cell per 15° band and lists those far
 * points by ascending angle. analyzePoints buckets the far points into nine directions, scores
 * fixed patterns per figure, breaks ties with extra votes, stores Figure and sends message 500 to
 * a Handler. drawFarPoints marks the listed points on a bitmap.
 */
package com.velleren.shakefighter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import java.util.ArrayList;

public class HandFigures {
	/**
	 * All 256 cells of the 16×16 grid, added column by column so a cell sits at index col*16+row;
	 * the same objects persist across frames of equal size and only their per-frame values are
	 * cleared.
	 */
	public static ArrayList<GridCell> GridCells = new ArrayList<GridCell>(); 
	/**
	 * Far-point cells in ascending angle order, rebuilt by each loadGridPoints; the entries are
	 * the same objects as in GridCells, so clearing a point through this list also clears it in
	 * the grid.
	 */
	public static ArrayList<GridCell> FarPointGridCells = new ArrayList<GridCell>(); 
	/**
	 * Cells holding the largest and smallest distance and angle, picked by getMaxMinGcPoints
	 * before short and near-horizontal points are removed, so such a cell may later have no point
	 * and no far-point mark.
	 */
	public static GridCell longestGc=null; 
	public static GridCell shortestGc=null; 
	public static GridCell highestGc=null; 
	public static GridCell lowestGc=null;
	/**
	 * Corner points last passed to loadGridPoints; a null argument there reuses this list.
	 */
	public static ArrayList<Point> HandCorners = null;
	/**
	 * Subset of HandCorners lying inside the grid square, edges included.
	 */
	public static ArrayList<Point> HandCornersInGrid = null;
	/**
	 * Bitmap size of the last grid build; initGridValues compares against it to decide whether the
	 * cells must be rebuilt.
	 */
	static int width = 0;
	static int height = 0;
	/**
	 * Grid geometry in pixels: a square whose side is 80% of the image height, centred in the
	 * image and split into 16 equal cells per side.
	 */
	static int gridHeight = 0;
	static int gridWidth = 0;
	static int gridLeft = 0; 
	static int gridRight = 0;
	static int gridTop = 0;
	static int gridBottom = 0;
	static int gridCenterX = 0;
	static int gridCenterY = 0;
	static int cellDiv = 16;
	static int cellWidth = 0;
	static int cellHeight = 0;
	/**
	 * Extremes over cells that hold a point: distances are in cell units and angles follow
	 * getAngle's scale (about 90 east, 180 up, 270 west); lowest starts high so the first angle
	 * seen replaces it.
	 */
	static double longest = 0;
	static double shortest = 0;
	static double highest = 0;
	static double lowest = 360;
	/**
	 * Pixels below the grid centre line that still admit a point; at 0 only points strictly above
	 * the centre line are kept.
	 */
	static double bottomMargin=0;
	/**
	 * Result of the last analysis as one of the codes below; analyzePoints assigns only None,
	 * Rock, Scissor or Paper.
	 */
	static int Figure = 0;
	static final int Figure_None = 0;
	static final int Figure_Rock = 1;
	static final int Figure_Scissor = 2;
	static final int Figure_Paper = 3;
	static final int Figure_Rock_Gray = 4;
	static final int Figure_Scissor_Gray = 5;
	static final int Figure_Paper_Gray = 6;
	static final int Figure_CheatBomb = 7;
	private static Handler RequestHandler;
	public static float[] hsv1= new float[3];
	public static float[] hsv2= new float[3];
	/**
	 * Per-cell record: fixed position (col, row, rect) plus per-frame values filled by
	 * loadGridPoints and reset by clearValue.
	 */
	public static class GridCell{
		public GridCell(){}
		public GridCell(int col, int row){
			this.col = col;
			this.row = row;
		}
		/**
		 * Pixel bounds of the cell; containment tests use inclusive edges on all four sides.
		 */
		public Rect rect = new Rect();
		public int col = 0;
		public int row = 0;
		/**
		 * Topmost qualifying corner point in this cell, or null when none qualifies or it was
		 * filtered out.
		 */
		public Point point = null;
		/**
		 * Angle from getAngle: about 90 for a cell right of centre on the centre row, near 180
		 * straight up, about 270 left of centre.
		 */
		public double angle=0;
		/**
		 * Distance from the grid centre in cell units, not pixels.
		 */
		public double distance=0;
		/**
		 * Set when this cell is the farthest in its 15° band; loadAngleSortedFarPoints and
		 * findNextAngle consider only marked cells.
		 */
		public boolean isFarPoint = false;
		public int angleIndex=0;
		/**
		 * Resets only per-frame values; col, row and rect stay because the grid is reused while
		 * the image size is unchanged.
		 */
		public void clearValue(){
			this.point = null;
			this.angle=0;
			this.distance=0;
			this.isFarPoint = false;
			this.angleIndex=0;
		}
	}
	/**
	 * Called when the grid is reused, so points, angles and marks from the previous frame cannot
	 * carry into the next one.
	 */
	private static void clearGridCellValues(){
		if (GridCells != null){
			for (GridCell gc:GridCells){
				gc.clearValue();
			}			
		}
	}
	/**
	 * Must run before loadGridPoints for each frame: it resets the extremes that getMaxMinGcPoints
	 * only moves outward, so without it values from an earlier frame would win.
	 */
	public static void initGridValues(Bitmap src){
		int w = src.getWidth();
		int h = src.getHeight();
		longest=0;
		shortest=0;
		highest=0;
		lowest=359;
		longestGc=null; 
		shortestGc=null; 
		highestGc=null; 
		lowestGc=null;
		Figure = Figure_None;
		// The cell layout depends only on the bitmap size, so cells are rebuilt on a size change
		// and merely cleared otherwise.
		if (!(width == w && height == h)){
			width = w;
			height = h;
			// Example: an 800×500 bitmap gives a 400-pixel square from x 200 to 600 and y 50 to
			// 450, centre (400, 250) and 25×25-pixel cells.
			gridHeight = (int)(height * 0.80);
			gridWidth = gridHeight;
			gridLeft = (width-gridWidth)/2;
			gridRight = gridLeft + gridWidth;
			gridTop = (height-gridHeight)/2;
			gridBottom = gridTop + gridHeight;
			gridCenterX = gridLeft+ gridWidth/2; 
			gridCenterY = gridTop + gridHeight/2;
			cellDiv = 16;
			cellWidth = gridWidth/cellDiv;
			cellHeight = gridHeight/cellDiv;
			bottomMargin = 0;
			// Half the grid diagonal in pixels, e.g. sqrt(200²·2) ≈ 282.8 for a 400-pixel grid;
			// for such a grid it exceeds the largest cell-unit distance, sqrt(8²+8²) ≈ 11.3, so
			// the first point compared replaces it. This seed is set only when the grid is
			// rebuilt.
			shortest=(Math.sqrt(Math.pow(gridWidth/2, 2)*2));
			
			loadGridCells(gridTop,gridLeft,cellWidth,cellHeight);			
		}else{
			clearGridCellValues();			
		}
		
	}
	/**
	 * Cell size comes from integer division, so up to 15 pixels at the right and bottom of the
	 * grid fall in no cell, e.g. a 410-pixel grid gets 25-pixel cells covering 400 pixels.
	 */
	private static void loadGridCells(int gridTop, int gridLeft, int cellWidth, int cellHeight){
		if (GridCells != null){			
			GridCells.clear();
		}		
		// Column-major order fixes the iteration order that the tie-breaks in getMaxMinGcPoints,
		// removeUnnecessaryGridPoints and findNextAngle depend on.
		for (int col = 0; col<16; col++){
			for (int row=0; row<16; row++){
				GridCell cell = new GridCell(col,row);
				cell.rect.left = (col*cellWidth)+gridLeft;
				cell.rect.right = cell.rect.left+cellWidth;
				cell.rect.top = (row*cellHeight) + gridTop;
				cell.rect.bottom = cell.rect.top + cellHeight;					
				GridCells.add(cell);
			}
		}	
	}
	/**
	 * Takes the current frame's corner points in image coordinates, fills the grid and builds
	 * FarPointGridCells; initGridValues must have run first so the grid and the extremes are
	 * ready.
	 */
	public static void loadGridPoints(ArrayList<Point> handCorners){
		if (handCorners != null){
			HandCorners = handCorners;
		}
		HandCornersInGrid = new ArrayList<Point>();
		for (Point p : HandCorners){
			// Inclusive bounds: a point exactly on the grid edge still counts.
			if ((p.x >=gridLeft) && (p.x <=gridRight) && (p.y>=gridTop) && (p.y<=gridBottom)){
				HandCornersInGrid.add(p);
			}
		}
		//HandCorners contain all points in the image which identified as finger curve, grid points are edge points relevant to the box has drawns around hand
		loadGridCellPoints();
		loadCellPointAngleAndDistance(gridCenterX,gridCenterY);
		getMaxMinGcPoints();
		loadAngleSortedFarPoints();
	}
	
	/**
	 * Tests every in-grid point against every cell, so cost grows with 256 times the point count;
	 * because edges are inclusive, a point on a shared border can be stored in two neighbouring
	 * cells.
	 */
	private static void loadGridCellPoints(){						
		for (GridCell gc : GridCells){
			for(Point p : HandCornersInGrid){
				// Only points strictly above gridCenterY + bottomMargin qualify, which limits
				// analysis to the upper half of the grid while bottomMargin is 0.
				if ((p.x >=gc.rect.left) && (p.x <=gc.rect.right) && (p.y>=gc.rect.top) && (p.y<=gc.rect.bottom) && (p.y < gridCenterY+(int)bottomMargin)){
					if (gc.point==null){
						gc.point = p;
					}else{
						// Smaller y is higher in the image, so the cell keeps its topmost point.
						if(p.y<gc.point.y)
							gc.point = p;							
					}
				}
			}
		}
	}
	
	/**
	 * Turns each stored point's cell position into a distance and an angle relative to the grid
	 * centre; the point's exact pixel position inside the cell is not used.
	 */
	private static void loadCellPointAngleAndDistance(int centerX, int centerY){		
		for(GridCell gc : GridCells){
			if ((gc.point!=null) && (gc.point.y <= centerY+bottomMargin)){  
				double x;
				double y;
				// Horizontal offset has no zero column: columns 0..7 map to 8..1 and columns 8..15
				// to 1..8, so the centre falls between columns 7 and 8.
				if (gc.col < 8)
					x = Math.abs(gc.col-8);
				else
					x =  (gc.col-7);
				// Vertical offset from row 8, unsigned, so a row below the centre would mirror the
				// row the same distance above it.
				y = Math.abs(gc.row-8);
				// Example: col 3, row 2 gives x = 5, y = 6 and distance sqrt(61) ≈ 7.81; values
				// run from 1 (col 7 or 8 on row 8) to sqrt(128) ≈ 11.31 at a corner.
				gc.distance=Math.sqrt(Math.pow(x, 2)+Math.pow(y,2));
				// Same offset with a sign, left columns negative and right ones positive, so
				// getAngle can tell the two sides apart.
				if (gc.col < 8)
					x = Math.abs(gc.col-8)*-1;
				else
					x = (gc.col-7);
				y = Math.abs(gc.row-8);
				// Offset vector with y pointing up; getAngle turns it into the 90..270 scale used
				// by the direction buckets.
				gc.angle = getAngle(new Point(0,0), new Point((int)x,(int)y));				
			}
		}
	}
	
	/**
	 * Tracks extremes over cells with a point using >= and <=, so on ties the later cell in
	 * column-major order wins; filtering follows.
	 */
	private static void getMaxMinGcPoints(){
		for(GridCell gc : GridCells){
			if ((gc.point!=null)){
				if (gc.distance >= longest){
					longest = gc.distance;
					longestGc = gc;
				}
				if (gc.distance <= shortest){
					shortest = gc.distance;
					shortestGc = gc;
				}
				if (gc.angle >= highest){
					highest = gc.angle;
					highestGc = gc;
				}
				if (gc.angle <= lowest){
					lowest = gc.angle;
					lowestGc = gc;
				}
			}
		}
		// Filtering runs after the extremes are taken, so longest, highest and lowest still
		// reflect points that are about to be cleared.
		removeUnnecessaryGridPoints(longest, 0.60,15);
	}
	
	/**
	 * With center at (0,0) as passed here, p2 is (0, -r) and the result is 2·atan2(y + r, x),
	 * which puts east at 90, up at 180 and west at 270, i.e. 90 plus the angle above east.
	 */
	private static double getAngle(Point center, Point p1) {
		// returns twice the angle in degrees between the vertical above center and the line from there to p1
		// 0,0 in android is the top left corner of the image
		int x2 = center.x;
		// r is truncated to an int, which shifts results slightly from the exact angle.
		int y2 = center.y-(int)Math.sqrt((Math.abs((p1.x-center.x))*Math.abs(p1.x-center.x))+(Math.abs(p1.y-center.y)*Math.abs(p1.y-center.y)));
		Point p2 = new Point(x2,y2);
		// Example: p1 = (5, 4) gives r = 6, atan2(10, 5) ≈ 63.43° and a result of ≈ 126.87, close
		// to the exact 90 + 38.66 = 128.66; p1 = (8, 0) gives exactly 90 and (-8, 0) gives 270.
		double ret = Math.atan2(p1.y-p2.y, p1.x-p2.x) * 180.0 / Math.PI;
		return ret*2;				
	}
	
	/**
	 * Clears points that are too short, too far or too close to horizontal, then marks at most one
	 * far point per angle band of width angleThreshold.
	 */
	private static void removeUnnecessaryGridPoints(double longest, double distThreshold, double angleThreshold){
		// Example: longest 10 with threshold 0.60 clears every point whose distance is below 6.
		double MinDistance = longest * distThreshold;
		// Half the grid width minus 10, e.g. 190 for a 400-pixel grid; points with distance at or
		// beyond it are cleared.
		int radius = (gridCenterX - gridLeft)-10;
		
		//Clear unnecessary Points
		for (GridCell gc : GridCells){						
			if (gc.point!=null){
				if ((gc.distance < MinDistance) || (gc.distance >= radius)){
					gc.point=null;
				}
				// Keeps only angles strictly between 95 and 265, dropping points within about 5°
				// of horizontal on either side.
				if ((gc.angle <=95) || (gc.angle >=265)){
					gc.point=null;					
				}
			}
		}
		
		GridCell tempGc = null;
		//Find Most farthest point
		for (int i=0; i<=360; i+=angleThreshold){
			tempGc = null;
			for (GridCell gc : GridCells){						
				if ((gc.point!=null)){
					// Half-open test, so an angle of exactly i+15 belongs to the next band.
					if ((gc.angle >=i) && (gc.angle < (i+angleThreshold))){
						if (tempGc == null)
							tempGc = gc;							
						// Strict > keeps the earlier cell in column-major order when two distances
						// tie.
						if (gc.distance > tempGc.distance){
							tempGc = gc;
						}
					}
				}
			}
			if (tempGc != null){
				for(GridCell gc : GridCells){
					// Col and row are unique in GridCells, so this finds tempGc itself and marks
					// it.
					if(gc.col == tempGc.col && gc.row == tempGc.row){
						gc.isFarPoint = true;						
						break;
					}
				}
			}
		}
	}	
	
	/**
	 * Counts marked cells that still hold a point.
	 */
	private static int getNumberOfFarPoints(){
		int ret = 0;
		for (GridCell gc : GridCells){
			if (gc.point!=null){
				if (gc.isFarPoint){
					ret++;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Builds FarPointGridCells in ascending angle order by asking findNextAngle for the next
	 * marked cell above the last angle, skipping cells whose point lies within 3 pixels of one
	 * already listed.
	 */
	private static void loadAngleSortedFarPoints(){
		FarPointGridCells = new  ArrayList<GridCell>();				
		ArrayList<Point> addedPoints = new ArrayList<Point>();
		GridCell gc2 = null;
		boolean alreadyExist = false;
		// lowestGc was chosen before filtering, so it is listed first only if it survived and was
		// marked.
		if (lowestGc != null){
			if (lowestGc.isFarPoint){
				FarPointGridCells.add(lowestGc);
				addedPoints.add(lowestGc.point);
			}
		}
		// findNextAngle wants an angle strictly above startAngle, so starting at lowest does not
		// return lowestGc a second time.
		double startAngle = lowest;
		// one step to the next higher angle for each far point
		for (GridCell gc : GridCells){
			alreadyExist = false;
			if (gc.point != null && gc.isFarPoint){
				// When two marked cells share an angle, findNextAngle returns only one of them;
				// startAngle then equals that angle, so the other is never listed and later steps
				// return null.
				gc2 = findNextAngle(startAngle);
				if (gc2 != null){
					// filter out nearly same points
					for (Point p : addedPoints){
						// Example: a listed point (100, 50) blocks any new point with x in 97..103
						// and y in 47..53.
						if (gc2.point.x <= (p.x+3) && gc2.point.x >=(p.x-3)
								&&  gc2.point.y <= (p.y+3) && gc2.point.y >=(p.y-3)){
							alreadyExist = true;
							break;
						}
					}
					if (!alreadyExist){
						FarPointGridCells.add(gc2);
						addedPoints.add(gc2.point);
					}
					// startAngle advances even when the point was skipped as a near duplicate, so
					// the walk moves past it instead of returning it again.
					startAngle = gc2.angle;
				}
			}
		}
		// highestGc is appended after the walk unless its point is within 3 pixels of a listed
		// one; when the walk already reached it, the check finds its own point and skips it.
		if (highestGc != null){
			if (highestGc.isFarPoint){
				for (Point p : addedPoints){
					if (highestGc.point.x <= (p.x+3) && highestGc.point.x >=(p.x-3)
							&&  highestGc.point.y <= (p.y+3) && highestGc.point.y >=(p.y-3)){
						alreadyExist = true;
						break;
					}
				}
				if (!alreadyExist){
					FarPointGridCells.add(highestGc);
				}
			}
		}
	}
	
	/**
	 * Returns the marked cell with the smallest angle strictly above angle, or null if there is
	 * none; ties go to the later cell in column-major order because of <=.
	 */
	private static GridCell findNextAngle(double angle){
		GridCell ret = null;		
		// -1 means no candidate yet; with the non-negative y offsets used here getAngle never
		// returns a negative value, so the marker cannot collide with a real angle.
		double angle2 = -1;
		for (GridCell gc : GridCells){						
			if (gc.point!=null){				
				if (gc.isFarPoint){
					if (angle2 == -1){
						if (gc.angle > angle)
							angle2=gc.angle;
					}
					if ((gc.angle > angle) && (gc.angle <= angle2)){
						angle2=gc.angle;
						ret=gc;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Paints a filled marker for each listed far point onto src, which must be a mutable bitmap
	 * because it is wrapped in a Canvas.
	 */
	public static void drawFarPoints(Bitmap src, int markerColor, int scaleFactor){		
		Canvas canvas;
		canvas = new Canvas(src);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.0f);
		paint.setColor(markerColor);
		paint.setStyle(Paint.Style.FILL);
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.BLACK);
		txtPaint.setTextSize(14);
		txtPaint.setStyle(Paint.Style.FILL);
		// Cells whose point or mark was cleared by analyzePoints' fallback are skipped.
		for (GridCell gc : FarPointGridCells){
			if (gc!=null){
				if (gc.point != null){
					if (gc.isFarPoint){
						// Corner coordinates are multiplied by scaleFactor, so src is expected at
						// scaleFactor times the resolution the points were found in.
						int x = gc.point.x * scaleFactor;
						int y = gc.point.y * scaleFactor;
						// The marker runs from 4 pixels above-left to 8 pixels below-right of the
						// point, a 12-pixel square offset from it.
						int left = x-4;
						int top = y-4;
						int right = x+8;
						int bottom = y+8;
						canvas.drawRect(new Rect(left,top,right,bottom), paint);
					}
				}
			}			
		}
	}
	
	/**
	 * Classifies the far points listed by loadGridPoints, writes the code to Figure and then sends
	 * message 500 to requestHandler; it must follow loadGridPoints for the same frame.
	 */
	public static void analyzePoints(Handler requestHandler){		
		RequestHandler = requestHandler;
		Figure = Figure_None;
		int totalPointCount = FarPointGridCells.size();
		// With no far points Figure stays None and the handler is still notified.
		if (totalPointCount<1){
			RequestHandler.sendEmptyMessage(500);
			return;
		}
		
		// get the biggest angle difference between two consecutive points
		double widestAngle = 0;
		int k;
		// The list is in ascending angle order, so each difference is the gap between neighbouring
		// far points, truncated to whole degrees.
		for (int i=0; i<FarPointGridCells.size()-1; i++){
			k = (int)(FarPointGridCells.get(i+1).angle - FarPointGridCells.get(i).angle);			
			// The first difference seeds widestAngle (a later one too while it is still 0); after
			// that only larger positive gaps replace it. Example: gaps 20, 60, 15 give 60.
			if (widestAngle==0)
				widestAngle=k;
			if ((k > widestAngle) && (k > 0))
				widestAngle = k;
		}
		// Widest gap as a percentage of the full angle span, e.g. 60 with highest 250 and lowest
		// 100 gives 40; highest and lowest come from all points before filtering.
		int widestPercent = (int)(100 * widestAngle / (highest - lowest));
		double[] angleChange = new double[totalPointCount-1];
		
		//find the angle changes before biggest angle
		int angleChangeCountBeforeWidest=0;
		boolean widestfound = false;
		// Counts gaps before the first one at least as wide as widestAngle; with gaps 20, 60, 15
		// the count is 1 and angleChange holds all three.
		for (int i=0;i<FarPointGridCells.size()-1;i++){
			k = (int)(FarPointGridCells.get(i+1).angle - FarPointGridCells.get(i).angle);
			if ((k<widestAngle) && !widestfound)
				angleChangeCountBeforeWidest++;
			else
				widestfound = true;
			angleChange[i]=k;
		}
		
		//Get Average Distance
		int averageDistance = 0;
		for(GridCell gc : FarPointGridCells){
			averageDistance+=(int)gc.distance;
		}
		
		// Bands come from longest truncated to whole cells: longest 10.6 gives quart 2 and half 5,
		// so truncated distances up to 2 are short, 3..7 medium and 8 or more far.
		int halfDistance = ((int)longest)/2;
		int quartDistance = ((int)longest)/4;	
		int tempDistance;
		int shortDistanceCount=0;
		int mediumDistanceCount=0;
		int farDistanceCount=0;
		for (int i=0;i<FarPointGridCells.size();i++){
			tempDistance =(int) FarPointGridCells.get(i).distance;
			if (tempDistance <= quartDistance)
				shortDistanceCount++;
			else if ((tempDistance > quartDistance) && (tempDistance<= quartDistance+halfDistance))
				mediumDistanceCount++;
			else
				farDistanceCount++;
		}
		double bottomDistribution = 0, topDistribution=0;
		double TopPercentage;

		// Pixel y halfway between the grid top and its centre; far points at or above it count as
		// top.
		int yQuartCenter = gridCenterY-(gridHeight/4);
		for (GridCell gc : FarPointGridCells){
			if (gc.point.y<= yQuartCenter)
				topDistribution++;
			else
				bottomDistribution++;								
		}
		// Share of far points in the top band, 0..100; e.g. 3 top and 2 bottom give 60. Both
		// counts cannot be 0 here because at least one far point exists.
		if (topDistribution==0 && bottomDistribution !=0)
			TopPercentage = 0;
		else if (bottomDistribution==0 && topDistribution !=0)
			TopPercentage = 100;
		else
			TopPercentage = (topDistribution  / (topDistribution+bottomDistribution)) * 100;

		double ET, WT;
		int E = 0,EEN = 0,EN = 0,ENN = 0,N = 0,NNW = 0,NW = 0,NWW = 0,W = 0;
		// Buckets each far point by angle: E below 112.5, then 22.5-wide bands up to 180, N
		// exactly 180, 22.5-wide bands above it and W from 247.5 to 270; an angle above 270 lands
		// in no bucket.
		for(GridCell gc : FarPointGridCells){
			if (gc.angle>=0 && gc.angle<(180-67.5)){
				E++;
				continue;
			}
			if (gc.angle >= (180.0-67.5) && gc.angle < 135)	{
				EEN++;
				continue;
			}
			if (gc.angle >= 135 && gc.angle < 157.5){
				EN++;
				continue;
			}
			if (gc.angle >= 157.5  && gc.angle < 180){
				ENN++;
				continue;
			}
			// Horizontal offsets are never 0, so getAngle never yields exactly 180 here and N
			// stays 0; NNW's >= 180 therefore receives only angles above 180.
			if (gc.angle == 180){
				N++;
				continue;
			}
			if (gc.angle >= 180  && gc.angle < 180+22.5){
				NNW++;
				continue;
			}
			if (gc.angle >= (180.0+22.5) && gc.angle < 225)	{
				NW++;
				continue;
			}
			if (gc.angle >= 225 && gc.angle < 247.5){
				NWW++;
				continue;
			}
			if (gc.angle >= 247.5 && gc.angle <= 270){
				W++;
				continue;
			}										
		}			
		// East and west totals exclude N; they feed matchEastWestDistribution here and again in
		// the fallback below.
		ET = E + EEN + EN + ENN;
		WT = NNW + NW + NWW + W;
		int score_rock = 0;
		int score_scissor = 0;						
		int score_paper = 0;
		
		// Each score is the number of matching presence patterns plus matching exact patterns.
		// Example: counts 2,1,1,1,0,1,1,0,1 (E..W) give presence shape 1,1,1,1,0,1,1,0,1, matched
		// by one rock and two paper presence patterns, and the exact shape by one paper pattern,
		// so rock 1, paper 3, scissor 0 and paper wins below.
		score_rock += patternsRock(E, EEN, EN, ENN, N, NNW, NW, NWW, W,false);
		score_scissor += patternsScissor(E, EEN, EN, ENN, N, NNW, NW, NWW, W,false);
		score_paper += patternsPaper(E, EEN, EN, ENN, N, NNW, NW, NWW, W,false);
		
		score_rock += patternsRock(E, EEN, EN, ENN, N, NNW, NW, NWW, W,true);
		score_scissor += patternsScissor(E, EEN, EN, ENN, N, NNW, NW, NWW, W,true);
		score_paper += patternsPaper(E, EEN, EN, ENN, N, NNW, NW, NWW, W,true);
		
		// bestFigure is the winning figure code, or Figure_None while the scores stay tied.
		int matchedFigure = 0, bestFigure = Figure_None;
		
		// Number of figures with a positive score, 0..3.
		if (score_rock > 0)
			matchedFigure+=1;
		if (score_scissor > 0)
			matchedFigure+=1;
		if (score_paper > 0)
			matchedFigure+=1;
		boolean doExtraMatches=false, doRock=false, doScissor=false, doPaper=false;
		
		// All equal, including all zero, leaves the decision to the extra votes for all three
		// figures.
		if (score_rock == score_scissor &&  score_scissor == score_paper){
			bestFigure = Figure_None;
			doExtraMatches = true;
			doRock = true;
			doScissor = true;
			doPaper = true;
		}else{
			// All three positive: a strict maximum wins; if the top two tie, bestFigure stays None
			// without extra votes, which sends the result to the fallback below.
			if (matchedFigure ==3){
				if (score_rock > score_scissor && score_rock > score_paper)
					bestFigure = Figure_Rock;
				else if (score_scissor > score_rock && score_scissor > score_paper)
					bestFigure = Figure_Scissor;
				else if (score_paper > score_rock && score_paper > score_scissor)
					bestFigure = Figure_Paper;					
			}else{
				// Exactly two positive: the larger wins, and a tie between them goes to extra
				// votes limited to those two.
				if (matchedFigure == 2){
					if (score_rock >0 && score_scissor > 0){
						if (score_rock == score_scissor){
							doExtraMatches = true;
							doRock = true;
							doScissor = true;
						}else{
							if (score_rock > score_scissor)
								bestFigure = Figure_Rock;
							else
								bestFigure = Figure_Scissor;
						}
					}else{
						if (score_rock >0 && score_paper > 0){
							if (score_rock == score_paper){
								doExtraMatches = true;
								doRock = true;
								doPaper = true;
							}else{
								if (score_rock > score_paper)
									bestFigure = Figure_Rock;
								else
									bestFigure = Figure_Paper;
							}
							}else{
								if (score_scissor >0 && score_paper > 0){
									if (score_scissor == score_paper){
										doExtraMatches = true;
										doScissor = true;
										doPaper = true;
									}else{
										if (score_scissor > score_paper)
											bestFigure = Figure_Scissor;
										else
											bestFigure = Figure_Paper;
									}
								}
							}
						}
				}else{
					// Exactly one positive, since zero positives was handled by the all-equal
					// case, so that figure wins.
					if (score_rock >0)
						bestFigure = Figure_Rock;
					if (score_scissor >0)
						bestFigure = Figure_Scissor;
					if (score_paper >0)
						bestFigure = Figure_Paper;
				}
			}
		}
		// Figure holds the first-round result; the extra-vote round below may replace it.
		Figure = bestFigure;	
		// Each of the four votes names one figure and adds a point to it only if that figure is
		// still in the tie; a vote of -1 matches nothing.
		if (doExtraMatches){
			bestFigure = Figure_None;
			// check for point count
			k = matchPointCount(totalPointCount,topDistribution,bottomDistribution, TopPercentage);
			if (k == Figure_Rock && doRock){
				score_rock++;					
			}
			if (k == Figure_Scissor && doScissor){
				score_scissor++;
			}
			if (k == Figure_Paper && doPaper){
				score_paper++;
			}
			// check for widest angle
			k = matchWidestAnglePct(widestPercent,(angleChange.length),angleChangeCountBeforeWidest);
			if (k == Figure_Rock && doRock){
				score_rock++;
			}
			if (k == Figure_Scissor && doScissor){
				score_scissor++;
			}
			if (k == Figure_Paper && doPaper){
				score_paper++;
			}
			// check for Distribution
			k = matchEastWestDistribution(ET,WT);
			if (k == Figure_Rock && doRock){
				score_rock++;
			}
			if (k == Figure_Scissor && doScissor){
				score_scissor++;
			}
			if (k == Figure_Paper && doPaper){
				score_paper++;
			}										
			// check for Distance Distribution
			k = matchDistanceCount(shortDistanceCount, mediumDistanceCount, farDistanceCount,totalPointCount);
			if (k == Figure_Rock && doRock){
				score_rock++;
			}
			if (k == Figure_Scissor && doScissor){
				score_scissor++;
			}
			if (k == Figure_Paper && doPaper){
				score_paper++;
			}
			//calculate maximum scores
			matchedFigure = 0;
			if (score_rock > 0)
				matchedFigure+=1;
			if (score_scissor > 0)
				matchedFigure+=1;
			if (score_paper > 0)
				matchedFigure+=1;
			if (score_rock == score_scissor &&  score_scissor == score_paper){
				bestFigure = Figure_None;
			}else{
				if (matchedFigure ==3){
					if (score_rock > score_scissor && score_rock > score_paper){
						bestFigure = Figure_Rock;
					}else if (score_scissor > score_rock && score_scissor > score_paper){
						bestFigure = Figure_Scissor;
					}else if (score_paper > score_rock && score_paper > score_scissor){
						bestFigure = Figure_Paper;					
					}
				}else{
					if (matchedFigure == 2){
						if (score_rock >0 && score_scissor > 0){
							if (score_rock == score_scissor){
							}else{
								if (score_rock > score_scissor)
									bestFigure = Figure_Rock;
								else
									bestFigure = Figure_Scissor;
							}
						}else{
							if (score_rock >0 && score_paper > 0){
								if (score_rock == score_paper){
								}else{
									if (score_rock > score_paper)
										bestFigure = Figure_Rock;
									else
										bestFigure = Figure_Paper;
								}
								}else{
									if (score_scissor >0 && score_paper > 0){
										if (score_scissor == score_paper){
										}else{
											if (score_scissor > score_paper)
												bestFigure = Figure_Scissor;
											else
												bestFigure = Figure_Paper;
										}
									}
								}
							}
					}else{
						if (score_rock >0)
							bestFigure = Figure_Rock;
						if (score_scissor >0)
							bestFigure = Figure_Scissor;
						if (score_paper >0)
							bestFigure = Figure_Paper;
					}
				}
			}
			Figure = bestFigure;
		}
		// Fallback when no figure was chosen: drop far points near the grid edges and score the
		// rest again with presence patterns and the east/west vote.
		if (Figure==Figure_None){
			// The inner box trims 10% of the grid side on each edge; a 400-pixel grid gives a
			// 40-pixel margin, keeping x within gridLeft+40..gridRight-40 and y within
			// gridTop+40..gridBottom-40.
			int xMargin = gridWidth - (int)(gridWidth*0.80);
			xMargin = xMargin/2;
			int l = gridLeft + xMargin;
			int t = gridTop + xMargin;
			int r = gridRight - xMargin;
			int b = gridBottom - xMargin;
			// These cells are shared with GridCells, so the cleared points and marks persist after
			// this call and drawFarPoints no longer paints them.
			for(GridCell gc : FarPointGridCells){
				if (!(gc.point.x >= l && gc.point.y >= t && gc.point.x <= r && gc.point.y <= b)){
					gc.point = null;
					gc.isFarPoint = false;
				}
			}
			
			totalPointCount=0;
			E=0;EEN=0;EN=0;ENN=0;N=0;NNW=0;NW=0;NWW=0;W=0;
			score_rock = 0;
			score_scissor = 0;						
			score_paper = 0;					
			bestFigure = Figure_None;
			
			//Create Angle Values
			for(GridCell gc : FarPointGridCells){
				if (gc.point!=null){
					totalPointCount++;
					if (gc.angle>=0 && gc.angle<(180-67.5)){
						E++;
						continue;
					}
					if (gc.angle >= (180.0-67.5) && gc.angle < 135)	{
						EEN++;
						continue;
					}
					if (gc.angle >= 135 && gc.angle < 157.5){
						EN++;
						continue;
					}
					if (gc.angle >= 157.5  && gc.angle < 180){
						ENN++;
						continue;
					}
					if (gc.angle == 180){
						N++;
						continue;
					}
					if (gc.angle >= 180  && gc.angle < 180+22.5){
						NNW++;
						continue;
					}
					if (gc.angle >= (180.0+22.5) && gc.angle < 225)	{
						NW++;
						continue;
					}
					if (gc.angle >= 225 && gc.angle < 247.5){
						NWW++;
						continue;
					}
					if (gc.angle >= 247.5 && gc.angle <= 270){
						W++;
						continue;
					}										
				}
			}
			// Only presence patterns score in the fallback; exact-count patterns are not
			// consulted.
			score_rock += patternsRock(E, EEN, EN, ENN, N, NNW, NW, NWW, W,false);
			score_scissor += patternsScissor(E, EEN, EN, ENN, N, NNW, NW, NWW, W,false);
			score_paper += patternsPaper(E, EEN, EN, ENN, N, NNW, NW, NWW, W,false);			
			// ET and WT still come from the first bucketing, before edge points were dropped, and
			// the vote counts only for figures flagged by a tie in the first round; without such a
			// tie the score comes from patterns alone.
			k = matchEastWestDistribution(ET,WT);
			if (k == Figure_Rock && doRock){
				score_rock++;
			}
			if (k == Figure_Scissor && doScissor){
				score_scissor++;
			}
			if (k == Figure_Paper && doPaper){
				score_paper++;
			}			

			//calculate maximum scores
			matchedFigure = 0;
			if (score_rock > 0)
				matchedFigure+=1;
			if (score_scissor > 0)
				matchedFigure+=1;
			if (score_paper > 0)
				matchedFigure+=1;
			if (score_rock == score_scissor &&  score_scissor == score_paper){
				bestFigure = Figure_None;
			}else{
				if (matchedFigure ==3){
					if (score_rock > score_scissor && score_rock > score_paper){
						bestFigure = Figure_Rock;
					}else if (score_scissor > score_rock && score_scissor > score_paper){
						bestFigure = Figure_Scissor;
					}else if (score_paper > score_rock && score_paper > score_scissor){
						bestFigure = Figure_Paper;					
					}
				}else{
					if (matchedFigure == 2){
						if (score_rock >0 && score_scissor > 0){
							if (score_rock == score_scissor){
							}else{
								if (score_rock > score_scissor)
									bestFigure = Figure_Rock;
								else
									bestFigure = Figure_Scissor;
							}
						}else{
							if (score_rock >0 && score_paper > 0){
								if (score_rock == score_paper){
								}else{
									if (score_rock > score_paper)
										bestFigure = Figure_Rock;
									else
										bestFigure = Figure_Paper;
								}
								}else{
									if (score_scissor >0 && score_paper > 0){
										if (score_scissor == score_paper){
										}else{
											if (score_scissor > score_paper)
												bestFigure = Figure_Scissor;
											else
												bestFigure = Figure_Paper;
										}
									}
								}
							}
					}else{
						if (score_rock >0)
							bestFigure = Figure_Rock;
						if (score_scissor >0)
							bestFigure = Figure_Scissor;
						if (score_paper >0)
							bestFigure = Figure_Paper;
					}
				}
			}
			Figure = bestFigure;
		}
		// Sent on every path that reaches here, whatever Figure became; the handler runs the
		// message on the thread of its Looper.
		RequestHandler.sendEmptyMessage(500);
		
	}
		
	/**
	 * Returns how many rock patterns match the direction counts; each pattern adds 1, so order
	 * does not matter and a shape matched by several patterns scores several points.
	 */
	private static int patternsRock(int E, int EEN, int EN, int ENN, int N, int NNW, int NW, int NWW, int W, boolean useExactValue){
		int ret=0;
		int[] src = new int[9];
		src[0]=E;
		src[1]=EEN;
		src[2]=EN;
		src[3]=ENN;
		src[4]=N;
		src[5]=NNW;
		src[6]=NW;
		src[7]=NWW;
		src[8]=W;
		int[] p01 = new int[9];
		// Presence mode compares each count only as zero or non-zero; every pattern keeps the N
		// slot at 0.
		if (!useExactValue){
			// pattern order = E, EEN, EN, ENN, N, NNW, NW, NWW, W
			p01[0]=1;
			p01[1]=1;
			p01[2]=1;
			p01[3]=1;
			p01[4]=0;
			p01[5]=1;
			p01[6]=1;
			p01[7]=1;
			p01[8]=1;
			ret+= (matchPattern(p01, src, useExactValue))?1:0;
			int[] p04 = new int[9];
			p04[0]=1;
			p04[1]=1;
			p04[2]=1;
			p04[3]=1;
			p04[4]=0;
			p04[5]=1;
			p04[6]=1;
			p04[7]=1;
			p04[8]=0;
			ret+= (matchPattern(p04, src, useExactValue))?1:0;
			int[] p06 = new int[9];
			p06[0]=1;
			p06[1]=1;
			p06[2]=1;
			p06[3]=1;
			p06[4]=0;
			p06[5]=0;
			p06[6]=1;
			p06[7]=1;
			p06[8]=1;
			ret+= (matchPattern(p06, src, useExactValue))?1:0;
			int[] p07 = new int[9];
			p07[0]=1;
			p07[1]=1;
			p07[2]=1;
			p07[3]=1;
			p07[4]=0;
			p07[5]=1;
			p07[6]=1;
			p07[7]=0;
			p07[8]=1;
			// This shape equals paper's p02 and p21, so a hand with this presence shape scores for
			// both figures.
			ret+= (matchPattern(p07, src, useExactValue))?1:0;
			int[] p14 = new int[9];
			p14[0]=1;
			p14[1]=1;
			p14[2]=1;
			p14[3]=1;
			p14[4]=0;
			p14[5]=1;
			p14[6]=0;
			p14[7]=0;
			p14[8]=0;
			ret+= (matchPattern(p14, src, useExactValue))?1:0;
			int[] p15 = new int[9];
			p15[0]=1;
			p15[1]=1;
			p15[2]=1;
			p15[3]=1;
			p15[4]=0;
			p15[5]=0;
			p15[6]=1;
			p15[7]=1;
			p15[8]=0;
			ret+= (matchPattern(p15, src, useExactValue))?1:0;
			int[] p10 = new int[9];
			p10[0]=1;
			p10[1]=1;
			p10[2]=1;
			p10[3]=1;
			p10[4]=0;
			p10[5]=1;
			p10[6]=1;
			p10[7]=0;
			p10[8]=0;
			// Same shape as paper's p05, so it scores for both figures.
			ret+= (matchPattern(p10, src, useExactValue))?1:0;
			int[] p12 = new int[9];
			p12[0]=1;
			p12[1]=1;
			p12[2]=1;
			p12[3]=1;
			p12[4]=0;
			p12[5]=0;
			p12[6]=0;
			p12[7]=1;
			p12[8]=0;
			ret+= (matchPattern(p12, src, useExactValue))?1:0;
			int[] p19 = new int[9];
			p19[0]=1;
			p19[1]=1;
			p19[2]=1;
			p19[3]=1;
			p19[4]=0;
			p19[5]=1;
			p19[6]=0;
			p19[7]=1;
			p19[8]=1;
			ret+= (matchPattern(p19, src, useExactValue))?1:0;
			int[] p17 = new int[9];
			p17[0]=1;
			p17[1]=1;
			p17[2]=1;
			p17[3]=1;
			p17[4]=0;
			p17[5]=1;
			p17[6]=0;
			p17[7]=1;
			p17[8]=0;
			ret+= (matchPattern(p17, src, useExactValue))?1:0;
			int[] p22 = new int[9];
			p22[0]=1;
			p22[1]=1;
			p22[2]=1;
			p22[3]=1;
			p22[4]=0;
			p22[5]=0;
			p22[6]=1;
			p22[7]=0;
			p22[8]=0;
			ret+= (matchPattern(p22, src, useExactValue))?1:0;
			int[] p25 = new int[9];
			p25[0]=1;
			p25[1]=1;
			p25[2]=1;
			p25[3]=1;
			p25[4]=0;
			p25[5]=0;
			p25[6]=0;
			p25[7]=1;
			p25[8]=1;
			ret+= (matchPattern(p25, src, useExactValue))?1:0;
			int[] p26 = new int[9];
			p26[0]=1;
			p26[1]=1;
			p26[2]=1;
			p26[3]=1;
			p26[4]=0;
			p26[5]=0;
			p26[6]=0;
			p26[7]=0;
			p26[8]=0;
			ret+= (matchPattern(p26, src, useExactValue))?1:0;
			int[] p05 = new int[9];
			p05[0]=1;
			p05[1]=1;
			p05[2]=1;
			p05[3]=0;
			p05[4]=0;
			p05[5]=1;
			p05[6]=1;
			p05[7]=1;
			p05[8]=1;
			ret+= (matchPattern(p05, src, useExactValue))?1:0;
			int[] p13 = new int[9];
			p13[0]=1;
			p13[1]=1;
			p13[2]=1;
			p13[3]=0;
			p13[4]=0;
			p13[5]=1;
			p13[6]=1;
			p13[7]=0;
			p13[8]=0;
			ret+= (matchPattern(p13, src, useExactValue))?1:0;
			int[] p16 = new int[9];
			p16[0]=1;
			p16[1]=1;
			p16[2]=1;
			p16[3]=0;
			p16[4]=0;
			p16[5]=1;
			p16[6]=1;
			p16[7]=1;
			p16[8]=0;
			ret+= (matchPattern(p16, src, useExactValue))?1:0;
			int[] p18 = new int[9];
			p18[0]=1;
			p18[1]=1;
			p18[2]=1;
			p18[3]=0;
			p18[4]=0;
			p18[5]=0;
			p18[6]=1;
			p18[7]=1;
			p18[8]=1;
			ret+= (matchPattern(p18, src, useExactValue))?1:0;
			int[] p24 = new int[9];
			p24[0]=1;
			p24[1]=1;
			p24[2]=0;
			p24[3]=1;
			p24[4]=0;
			p24[5]=0;
			p24[6]=1;
			p24[7]=1;
			p24[8]=1;
			ret+= (matchPattern(p24, src, useExactValue))?1:0;
			int[] p28 = new int[9];
			p28[0]=1;
			p28[1]=1;
			p28[2]=0;
			p28[3]=1;
			p28[4]=0;
			p28[5]=0;
			p28[6]=1;
			p28[7]=1;
			p28[8]=0;
			ret+= (matchPattern(p28, src, useExactValue))?1:0;
			int[] p27 = new int[9];
			p27[0]=1;
			p27[1]=1;
			p27[2]=0;
			p27[3]=0;
			p27[4]=0;
			p27[5]=1;
			p27[6]=0;
			p27[7]=1;
			p27[8]=1;
			ret+= (matchPattern(p27, src, useExactValue))?1:0;
			int[] p23 = new int[9];
			p23[0]=1;
			p23[1]=0;
			p23[2]=1;
			p23[3]=1;
			p23[4]=0;
			p23[5]=0;
			p23[6]=1;
			p23[7]=0;
			p23[8]=0;
			ret+= (matchPattern(p23, src, useExactValue))?1:0;
			int[] p08 = new int[9];
			p08[0]=1;
			p08[1]=0;
			p08[2]=1;
			p08[3]=1;
			p08[4]=0;
			p08[5]=1;
			p08[6]=1;
			p08[7]=1;
			p08[8]=1;
			ret+= (matchPattern(p08, src, useExactValue))?1:0;
			int[] p02 = new int[9];
			p02[0]=0;
			p02[1]=1;
			p02[2]=1;
			p02[3]=1;
			p02[4]=0;
			p02[5]=1;
			p02[6]=1;
			p02[7]=1;
			p02[8]=0;
			ret+= (matchPattern(p02, src, useExactValue))?1:0;
			int[] p03 = new int[9];
			p03[0]=0;
			p03[1]=1;
			p03[2]=1;
			p03[3]=1;
			p03[4]=0;
			p03[5]=1;
			p03[6]=1;
			p03[7]=1;
			p03[8]=1;
			ret+= (matchPattern(p03, src, useExactValue))?1:0;
			int[] p11 = new int[9];
			p11[0]=0;
			p11[1]=1;
			p11[2]=1;
			p11[3]=1;
			p11[4]=0;
			p11[5]=0;
			p11[6]=1;
			p11[7]=1;
			p11[8]=0;
			ret+= (matchPattern(p11, src, useExactValue))?1:0;
			int[] p09 = new int[9];
			p09[0]=0;
			p09[1]=0;
			p09[2]=1;
			p09[3]=1;
			p09[4]=0;
			p09[5]=1;
			p09[6]=1;
			p09[7]=1;
			p09[8]=1;
			ret+= (matchPattern(p09, src, useExactValue))?1:0;
		}else{
			// check for exact values		
			int[] p106 = new int[9];
			p106[0]=2;
			p106[1]=1;
			p106[2]=2;
			p106[3]=1;
			p106[4]=0;
			p106[5]=1;
			p106[6]=2;
			p106[7]=2;
			p106[8]=1;
			// Exact mode needs each count to equal the pattern, so a bucket holding three or more
			// points defeats every pattern in this branch.
			ret+= (matchPattern(p106, src, useExactValue))?1:0;
			int[] p116 = new int[9];
			p116[0]=2;
			p116[1]=1;
			p116[2]=2;
			p116[3]=1;
			p116[4]=0;
			p116[5]=1;
			p116[6]=1;
			p116[7]=2;
			p116[8]=0;
			ret+= (matchPattern(p116, src, useExactValue))?1:0;
			int[] p127 = new int[9];
			p127[0]=2;
			p127[1]=1;
			p127[2]=0;
			p127[3]=0;
			p127[4]=0;
			p127[5]=1;
			p127[6]=0;
			p127[7]=1;
			p127[8]=0;
			ret+= (matchPattern(p127, src, useExactValue))?1:0;
			int[] p118 = new int[9];
			p118[0]=2;
			p118[1]=1;
			p118[2]=1;
			p118[3]=0;
			p118[4]=0;
			p118[5]=0;
			p118[6]=1;
			p118[7]=0;
			p118[8]=1;
			ret+= (matchPattern(p118, src, useExactValue))?1:0;
			int[] p113 = new int[9];
			p113[0]=1;
			p113[1]=2;
			p113[2]=2;
			p113[3]=1;
			p113[4]=0;
			p113[5]=1;
			p113[6]=2;
			p113[7]=1;
			p113[8]=1;
			ret+= (matchPattern(p113, src, useExactValue))?1:0;
			int[] p117 = new int[9];
			p117[0]=1;
			p117[1]=2;
			p117[2]=2;
			p117[3]=1;
			p117[4]=0;
			p117[5]=1;
			p117[6]=1;
			p117[7]=1;
			p117[8]=1;
			ret+= (matchPattern(p117, src, useExactValue))?1:0;
			int[] p121 = new int[9];
			p121[0]=1;
			p121[1]=2;
			p121[2]=2;
			p121[3]=1;
			p121[4]=0;
			p121[5]=1;
			p121[6]=1;
			p121[7]=0;
			p121[8]=1;
			ret+= (matchPattern(p121, src, useExactValue))?1:0;
			int[] p107 = new int[9];
			p107[0]=1;
			p107[1]=2;
			p107[2]=2;
			p107[3]=0;
			p107[4]=0;
			p107[5]=1;
			p107[6]=1;
			p107[7]=1;
			p107[8]=1;
			ret+= (matchPattern(p107, src, useExactValue))?1:0;
			int[] p123 = new int[9];
			p123[0]=1;
			p123[1]=2;
			p123[2]=2;
			p123[3]=0;
			p123[4]=0;
			p123[5]=1;
			p123[6]=0;
			p123[7]=1;
			p123[8]=0;
			ret+= (matchPattern(p123, src, useExactValue))?1:0;
			int[] p102 = new int[9];
			p102[0]=1;
			p102[1]=2;
			p102[2]=1;
			p102[3]=2;
			p102[4]=0;
			p102[5]=0;
			p102[6]=2;
			p102[7]=1;
			p102[8]=0;
			ret+= (matchPattern(p102, src, useExactValue))?1:0;
			int[] p108 = new int[9];
			p108[0]=1;
			p108[1]=2;
			p108[2]=1;
			p108[3]=1;
			p108[4]=0;
			p108[5]=2;
			p108[6]=1;
			p108[7]=1;
			p108[8]=0;
			ret+= (matchPattern(p108, src, useExactValue))?1:0;
			int[] p105 = new int[9];
			p105[0]=1;
			p105[1]=2;
			p105[2]=1;
			p105[3]=1;
			p105[4]=0;
			p105[5]=1;
			p105[6]=2;
			p105[7]=1;
			p105[8]=1;
			ret+= (matchPattern(p105, src, useExactValue))?1:0;
			int[] p122 = new int[9];
			p122[0]=1;
			p122[1]=2;
			p122[2]=1;
			p122[3]=1;
			p122[4]=0;
			p122[5]=1;
			p122[6]=1;
			p122[7]=0;
			p122[8]=0;
			ret+= (matchPattern(p122, src, useExactValue))?1:0;
			int[] p104 = new int[9];
			p104[0]=1;
			p104[1]=2;
			p104[2]=1;
			p104[3]=0;
			p104[4]=0;
			p104[5]=1;
			p104[6]=1;
			p104[7]=2;
			p104[8]=1;
			ret+= (matchPattern(p104, src, useExactValue))?1:0;
			int[] p115 = new int[9];
			p115[0]=1;
			p115[1]=2;
			p115[2]=0;
			p115[3]=2;
			p115[4]=0;
			p115[5]=1;
			p115[6]=2;
			p115[7]=2;
			p115[8]=0;
			ret+= (matchPattern(p115, src, useExactValue))?1:0;
			int[] p103 = new int[9];
			p103[0]=1;
			p103[1]=2;
			p103[2]=0;
			p103[3]=1;
			p103[4]=0;
			p103[5]=0;
			p103[6]=0;
			p103[7]=2;
			p103[8]=0;
			ret+= (matchPattern(p103, src, useExactValue))?1:0;
			int[] p109 = new int[9];
			p109[0]=1;
			p109[1]=2;
			p109[2]=0;
			p109[3]=0;
			p109[4]=0;
			p109[5]=1;
			p109[6]=1;
			p109[7]=1;
			p109[8]=1;
			ret+= (matchPattern(p109, src, useExactValue))?1:0;
			int[] p124 = new int[9];
			p124[0]=1;
			p124[1]=2;
			p124[2]=0;
			p124[3]=0;
			p124[4]=0;
			p124[5]=0;
			p124[6]=1;
			p124[7]=1;
			p124[8]=1;
			ret+= (matchPattern(p124, src, useExactValue))?1:0;
			int[] p101 = new int[9];
			p101[0]=1;
			p101[1]=1;
			p101[2]=2;
			p101[3]=1;
			p101[4]=0;
			p101[5]=1;
			p101[6]=2;
			p101[7]=2;
			p101[8]=1;
			ret+= (matchPattern(p101, src, useExactValue))?1:0;
			int[] p129 = new int[9];
			p129[0]=1;
			p129[1]=1;
			p129[2]=2;
			p129[3]=1;
			p129[4]=0;
			p129[5]=1;
			p129[6]=2;
			p129[7]=0;
			p129[8]=1;
			ret+= (matchPattern(p129, src, useExactValue))?1:0;
			int[] p110 = new int[9];
			p110[0]=1;
			p110[1]=1;
			p110[2]=2;
			p110[3]=0;
			p110[4]=0;
			p110[5]=1;
			p110[6]=0;
			p110[7]=1;
			p110[8]=1;
			ret+= (matchPattern(p110, src, useExactValue))?1:0;
			int[] p112 = new int[9];
			p112[0]=1;
			p112[1]=1;
			p112[2]=1;
			p112[3]=2;
			p112[4]=0;
			p112[5]=1;
			p112[6]=1;
			p112[7]=1;
			p112[8]=1;
			ret+= (matchPattern(p112, src, useExactValue))?1:0;
			int[] p126 = new int[9];
			p126[0]=1;
			p126[1]=1;
			p126[2]=1;
			p126[3]=1;
			p126[4]=0;
			p126[5]=0;
			p126[6]=1;
			p126[7]=2;
			p126[8]=0;
			ret+= (matchPattern(p126, src, useExactValue))?1:0;
			int[] p125 = new int[9];
			p125[0]=1;
			p125[1]=1;
			p125[2]=1;
			p125[3]=0;
			p125[4]=0;
			p125[5]=1;
			p125[6]=2;
			p125[7]=0;
			p125[8]=0;
			ret+= (matchPattern(p125, src, useExactValue))?1:0;
			int[] p111 = new int[9];
			p111[0]=1;
			p111[1]=1;
			p111[2]=1;
			p111[3]=0;
			p111[4]=0;
			p111[5]=1;
			p111[6]=1;
			p111[7]=1;
			p111[8]=0;
			ret+= (matchPattern(p111, src, useExactValue))?1:0;
			int[] p114 = new int[9];
			p114[0]=1;
			p114[1]=1;
			p114[2]=1;
			p114[3]=0;
			p114[4]=0;
			p114[5]=1;
			p114[6]=1;
			p114[7]=2;
			p114[8]=0;
			ret+= (matchPattern(p114, src, useExactValue))?1:0;
			int[] p119 = new int[9];
			p119[0]=0;
			p119[1]=2;
			p119[2]=2;
			p119[3]=1;
			p119[4]=0;
			p119[5]=2;
			p119[6]=1;
			p119[7]=2;
			p119[8]=0;
			ret+= (matchPattern(p119, src, useExactValue))?1:0;
			int[] p128 = new int[9];
			p128[0]=0;
			p128[1]=2;
			p128[2]=2;
			p128[3]=1;
			p128[4]=0;
			p128[5]=0;
			p128[6]=2;
			p128[7]=2;
			p128[8]=1;
			ret+= (matchPattern(p128, src, useExactValue))?1:0;
			int[] p120 = new int[9];
			p120[0]=0;
			p120[1]=2;
			p120[2]=0;
			p120[3]=2;
			p120[4]=0;
			p120[5]=2;
			p120[6]=1;
			p120[7]=1;
			p120[8]=1;
			ret+= (matchPattern(p120, src, useExactValue))?1:0;
			int[] p130 = new int[9];
			p130[0]=0;
			p130[1]=2;
			p130[2]=2;
			p130[3]=0;
			p130[4]=0;
			p130[5]=1;
			p130[6]=1;
			p130[7]=2;
			p130[8]=1;
			ret+= (matchPattern(p130, src, useExactValue))?1:0;
		}
		return ret;
	}	
	
	/**
	 * Paper counterpart of patternsRock with its own pattern lists; one count vector can score for
	 * several figures at once.
	 */
	private static int patternsPaper(int E, int EEN, int EN, int ENN, int N, int NNW, int NW, int NWW, int W, boolean useExactValue){
		int ret=0;
		int[] src = new int[9];
		src[0]=E;
		src[1]=EEN;
		src[2]=EN;
		src[3]=ENN;
		src[4]=N;
		src[5]=NNW;
		src[6]=NW;
		src[7]=NWW;
		src[8]=W;
		int[] p01 = new int[9];
		if (!useExactValue){
			// pattern order = E, EEN, EN, ENN, N, NNW, NW, NWW, W
			p01[0]=1;
			p01[1]=1;
			p01[2]=1;
			p01[3]=1;
			p01[4]=0;
			p01[5]=1;
			p01[6]=0;
			p01[7]=0;
			p01[8]=1;
			ret+= (matchPattern(p01, src, useExactValue))?1:0;
			int[] p02 = new int[9];
			p02[0]=1;
			p02[1]=1;
			p02[2]=1;
			p02[3]=1;
			p02[4]=0;
			p02[5]=1;
			p02[6]=1;
			p02[7]=0;
			p02[8]=1;
			ret+= (matchPattern(p02, src, useExactValue))?1:0;
			int[] p05 = new int[9];
			p05[0]=1;
			p05[1]=1;
			p05[2]=1;
			p05[3]=1;
			p05[4]=0;
			p05[5]=1;
			p05[6]=1;
			p05[7]=0;
			p05[8]=0;
			ret+= (matchPattern(p05, src, useExactValue))?1:0;
			int[] p06 = new int[9];
			p06[0]=1;
			p06[1]=1;
			p06[2]=1;
			p06[3]=1;
			p06[4]=0;
			p06[5]=1;
			p06[6]=0;
			p06[7]=0;
			p06[8]=0;
			ret+= (matchPattern(p06, src, useExactValue))?1:0;
			int[] p04 = new int[9];
			p04[0]=1;
			p04[1]=1;
			p04[2]=1;
			p04[3]=1;
			p04[4]=0;
			p04[5]=0;
			p04[6]=1;
			p04[7]=0;
			p04[8]=0;
			ret+= (matchPattern(p04, src, useExactValue))?1:0;
			int[] p08 = new int[9];
			p08[0]=1;
			p08[1]=1;
			p08[2]=1;
			p08[3]=1;
			p08[4]=0;
			p08[5]=0;
			p08[6]=0;
			p08[7]=0;
			p08[8]=1;
			ret+= (matchPattern(p08, src, useExactValue))?1:0;
			int[] p21 = new int[9];
			p21[0]=1;
			p21[1]=1;
			p21[2]=1;
			p21[3]=1;
			p21[4]=0;
			p21[5]=1;
			p21[6]=1;
			p21[7]=0;
			p21[8]=1;
			// Same shape as p02 above, so that presence shape adds 2 to the paper score.
			ret+= (matchPattern(p21, src, useExactValue))?1:0;
			int[] p09 = new int[9];
			p09[0]=1;
			p09[1]=1;
			p09[2]=1;
			p09[3]=1;
			p09[4]=0;
			p09[5]=1;
			p09[6]=0;
			p09[7]=1;
			p09[8]=1;
			ret+= (matchPattern(p09, src, useExactValue))?1:0;
			int[] p14 = new int[9];
			p14[0]=1;
			p14[1]=1;
			p14[2]=1;
			p14[3]=1;
			p14[4]=0;
			p14[5]=0;
			p14[6]=0;
			p14[7]=1;
			p14[8]=0;
			ret+= (matchPattern(p14, src, useExactValue))?1:0;
			int[] p11 = new int[9];
			p11[0]=1;
			p11[1]=1;
			p11[2]=1;
			p11[3]=1;
			p11[4]=0;
			p11[5]=0;
			p11[6]=1;
			p11[7]=1;
			p11[8]=0;
			ret+= (matchPattern(p11, src, useExactValue))?1:0;
			int[] p12 = new int[9];
			p12[0]=1;
			p12[1]=1;
			p12[2]=1;
			p12[3]=1;
			p12[4]=0;
			p12[5]=0;
			p12[6]=1;
			p12[7]=1;
			p12[8]=1;
			ret+= (matchPattern(p12, src, useExactValue))?1:0;
			int[] p19 = new int[9];
			p19[0]=1;
			p19[1]=1;
			p19[2]=1;
			p19[3]=1;
			p19[4]=0;
			p19[5]=0;
			p19[6]=1;
			p19[7]=0;
			p19[8]=1;
			ret+= (matchPattern(p19, src, useExactValue))?1:0;
			int[] p18 = new int[9];
			p18[0]=1;
			p18[1]=1;
			p18[2]=1;
			p18[3]=1;
			p18[4]=0;
			p18[5]=0;
			p18[6]=0;
			p18[7]=0;
			p18[8]=0;
			ret+= (matchPattern(p18, src, useExactValue))?1:0;
			int[] p07 = new int[9];
			p07[0]=1;
			p07[1]=1;
			p07[2]=1;
			p07[3]=0;
			p07[4]=0;
			p07[5]=1;
			p07[6]=1;
			p07[7]=0;
			p07[8]=0;
			ret+= (matchPattern(p07, src, useExactValue))?1:0;
			int[] p17 = new int[9];
			p17[0]=1;
			p17[1]=1;
			p17[2]=1;
			p17[3]=0;
			p17[4]=0;
			p17[5]=1;
			p17[6]=1;
			p17[7]=0;
			p17[8]=1;
			ret+= (matchPattern(p17, src, useExactValue))?1:0;
			int[] p10 = new int[9];
			p10[0]=1;
			p10[1]=1;
			p10[2]=1;
			p10[3]=0;
			p10[4]=0;
			p10[5]=1;
			p10[6]=1;
			p10[7]=0;
			p10[8]=0;
			ret+= (matchPattern(p10, src, useExactValue))?1:0;
			int[] p13 = new int[9];
			p13[0]=1;
			p13[1]=1;
			p13[2]=1;
			p13[3]=0;
			p13[4]=0;
			p13[5]=1;
			p13[6]=0;
			p13[7]=0;
			p13[8]=1;
			ret+= (matchPattern(p13, src, useExactValue))?1:0;
			int[] p15 = new int[9];
			p15[0]=1;
			p15[1]=1;
			p15[2]=1;
			p15[3]=0;
			p15[4]=0;
			p15[5]=0;
			p15[6]=0;
			p15[7]=0;
			p15[8]=1;
			ret+= (matchPattern(p15, src, useExactValue))?1:0;
			int[] p20 = new int[9];
			p20[0]=1;
			p20[1]=1;
			p20[2]=0;
			p20[3]=0;
			p20[4]=0;
			p20[5]=1;
			p20[6]=0;
			p20[7]=0;
			p20[8]=1;
			ret+= (matchPattern(p20, src, useExactValue))?1:0;
			int[] p16 = new int[9];
			p16[0]=0;
			p16[1]=1;
			p16[2]=1;
			p16[3]=1;
			p16[4]=0;
			p16[5]=1;
			p16[6]=0;
			p16[7]=0;
			p16[8]=1;
			ret+= (matchPattern(p16, src, useExactValue))?1:0;
			int[] p03 = new int[9];
			p03[0]=0;
			p03[1]=1;
			p03[2]=1;
			p03[3]=1;
			p03[4]=0;
			p03[5]=0;
			p03[6]=0;
			p03[7]=0;
			p03[8]=1;
			ret+= (matchPattern(p03, src, useExactValue))?1:0;
		}else{
			// check for exact values		
			int[] p113 = new int[9];
			p113[0]=2;
			p113[1]=1;
			p113[2]=2;
			p113[3]=1;
			p113[4]=0;
			p113[5]=1;
			p113[6]=0;
			p113[7]=0;
			p113[8]=2;
			ret+= (matchPattern(p113, src, useExactValue))?1:0;
			int[] p140 = new int[9];
			p140[0]=2;
			p140[1]=1;
			p140[2]=2;
			p140[3]=1;
			p140[4]=0;
			p140[5]=2;
			p140[6]=1;
			p140[7]=0;
			p140[8]=1;
			ret+= (matchPattern(p140, src, useExactValue))?1:0;
			int[] p147 = new int[9];
			p147[0]=2;
			p147[1]=1;
			p147[2]=2;
			p147[3]=1;
			p147[4]=0;
			p147[5]=2;
			p147[6]=0;
			p147[7]=1;
			p147[8]=0;
			ret+= (matchPattern(p147, src, useExactValue))?1:0;
			int[] p120 = new int[9];
			p120[0]=2;
			p120[1]=1;
			p120[2]=2;
			p120[3]=1;
			p120[4]=0;
			p120[5]=0;
			p120[6]=2;
			p120[7]=0;
			p120[8]=1;
			ret+= (matchPattern(p120, src, useExactValue))?1:0;
			int[] p106 = new int[9];
			p106[0]=2;
			p106[1]=1;
			p106[2]=2;
			p106[3]=0;
			p106[4]=0;
			p106[5]=2;
			p106[6]=0;
			p106[7]=0;
			p106[8]=2;
			ret+= (matchPattern(p106, src, useExactValue))?1:0;
			int[] p127 = new int[9];
			p127[0]=2;
			p127[1]=1;
			p127[2]=1;
			p127[3]=2;
			p127[4]=0;
			p127[5]=0;
			p127[6]=0;
			p127[7]=1;
			p127[8]=2;
			ret+= (matchPattern(p127, src, useExactValue))?1:0;
			int[] p151 = new int[9];
			p151[0]=2;
			p151[1]=1;
			p151[2]=1;
			p151[3]=2;
			p151[4]=0;
			p151[5]=0;
			p151[6]=0;
			p151[7]=1;
			p151[8]=1;
			ret+= (matchPattern(p151, src, useExactValue))?1:0;
			int[] p121 = new int[9];
			p121[0]=2;
			p121[1]=1;
			p121[2]=1;
			p121[3]=1;
			p121[4]=0;
			p121[5]=2;
			p121[6]=0;
			p121[7]=1;
			p121[8]=1;
			ret+= (matchPattern(p121, src, useExactValue))?1:0;
			int[] p123 = new int[9];
			p123[0]=2;
			p123[1]=1;
			p123[2]=1;
			p123[3]=1;
			p123[4]=0;
			p123[5]=1;
			p123[6]=2;
			p123[7]=0;
			p123[8]=1;
			ret+= (matchPattern(p123, src, useExactValue))?1:0;
			int[] p144 = new int[9];
			p144[0]=2;
			p144[1]=1;
			p144[2]=1;
			p144[3]=1;
			p144[4]=0;
			p144[5]=1;
			p144[6]=1;
			p144[7]=1;
			p144[8]=1;
			ret+= (matchPattern(p144, src, useExactValue))?1:0;
			int[] p128 = new int[9];
			p128[0]=2;
			p128[1]=1;
			p128[2]=1;
			p128[3]=1;
			p128[4]=0;
			p128[5]=1;
			p128[6]=1;
			p128[7]=0;
			p128[8]=1;
			ret+= (matchPattern(p128, src, useExactValue))?1:0;
			int[] p132 = new int[9];
			p132[0]=2;
			p132[1]=1;
			p132[2]=1;
			p132[3]=1;
			p132[4]=0;
			p132[5]=1;
			p132[6]=0;
			p132[7]=1;
			p132[8]=1;
			ret+= (matchPattern(p132, src, useExactValue))?1:0;
			int[] p118 = new int[9];
			p118[0]=2;
			p118[1]=1;
			p118[2]=1;
			p118[3]=0;
			p118[4]=0;
			p118[5]=2;
			p118[6]=0;
			p118[7]=0;
			p118[8]=1;
			ret+= (matchPattern(p118, src, useExactValue))?1:0;
			int[] p108 = new int[9];
			p108[0]=2;
			p108[1]=1;
			p108[2]=1;
			p108[3]=0;
			p108[4]=0;
			p108[5]=1;
			p108[6]=0;
			p108[7]=0;
			p108[8]=1;
			ret+= (matchPattern(p108, src, useExactValue))?1:0;
			int[] p130 = new int[9];
			p130[0]=2;
			p130[1]=1;
			p130[2]=0;
			p130[3]=1;
			p130[4]=0;
			p130[5]=1;
			p130[6]=1;
			p130[7]=0;
			p130[8]=0;
			ret+= (matchPattern(p130, src, useExactValue))?1:0;
			int[] p116 = new int[9];
			p116[0]=2;
			p116[1]=1;
			p116[2]=0;
			p116[3]=1;
			p116[4]=0;
			p116[5]=0;
			p116[6]=2;
			p116[7]=0;
			p116[8]=1;
			ret+= (matchPattern(p116, src, useExactValue))?1:0;
			int[] p114 = new int[9];
			p114[0]=2;
			p114[1]=1;
			p114[2]=0;
			p114[3]=1;
			p114[4]=0;
			p114[5]=0;
			p114[6]=0;
			p114[7]=2;
			p114[8]=1;
			ret+= (matchPattern(p114, src, useExactValue))?1:0;
			int[] p148 = new int[9];
			p148[0]=1;
			p148[1]=2;
			p148[2]=2;
			p148[3]=1;
			p148[4]=0;
			p148[5]=2;
			p148[6]=0;
			p148[7]=1;
			p148[8]=2;
			ret+= (matchPattern(p148, src, useExactValue))?1:0;
			int[] p146 = new int[9];
			p146[0]=1;
			p146[1]=2;
			p146[2]=2;
			p146[3]=1;
			p146[4]=0;
			p146[5]=1;
			p146[6]=0;
			p146[7]=1;
			p146[8]=0;
			ret+= (matchPattern(p146, src, useExactValue))?1:0;
			int[] p111 = new int[9];
			p111[0]=1;
			p111[1]=2;
			p111[2]=2;
			p111[3]=1;
			p111[4]=0;
			p111[5]=0;
			p111[6]=1;
			p111[7]=1;
			p111[8]=0;
			ret+= (matchPattern(p111, src, useExactValue))?1:0;
			int[] p109 = new int[9];
			p109[0]=1;
			p109[1]=2;
			p109[2]=2;
			p109[3]=1;
			p109[4]=0;
			p109[5]=0;
			p109[6]=1;
			p109[7]=0;
			p109[8]=1;
			ret+= (matchPattern(p109, src, useExactValue))?1:0;
			int[] p145 = new int[9];
			p145[0]=1;
			p145[1]=2;
			p145[2]=2;
			p145[3]=1;
			p145[4]=0;
			p145[5]=0;
			p145[6]=0;
			p145[7]=2;
			p145[8]=1;
			ret+= (matchPattern(p145, src, useExactValue))?1:0;
			int[] p131 = new int[9];
			p131[0]=1;
			p131[1]=2;
			p131[2]=2;
			p131[3]=1;
			p131[4]=0;
			p131[5]=0;
			p131[6]=0;
			p131[7]=2;
			p131[8]=0;
			ret+= (matchPattern(p131, src, useExactValue))?1:0;
			int[] p141 = new int[9];
			p141[0]=1;
			p141[1]=2;
			p141[2]=2;
			p141[3]=1;
			p141[4]=0;
			p141[5]=0;
			p141[6]=0;
			p141[7]=1;
			p141[8]=1;
			ret+= (matchPattern(p141, src, useExactValue))?1:0;
			int[] p107 = new int[9];
			p107[0]=1;
			p107[1]=2;
			p107[2]=2;
			p107[3]=0;
			p107[4]=0;
			p107[5]=1;
			p107[6]=1;
			p107[7]=0;
			p107[8]=0;
			ret+= (matchPattern(p107, src, useExactValue))?1:0;
			int[] p117 = new int[9];
			p117[0]=1;
			p117[1]=2;
			p117[2]=2;
			p117[3]=0;
			p117[4]=0;
			p117[5]=1;
			p117[6]=0;
			p117[7]=0;
			p117[8]=2;
			ret+= (matchPattern(p117, src, useExactValue))?1:0;
			int[] p124 = new int[9];
			p124[0]=1;
			p124[1]=2;
			p124[2]=2;
			p124[3]=0;
			p124[4]=0;
			p124[5]=2;
			p124[6]=1;
			p124[7]=0;
			p124[8]=1;
			ret+= (matchPattern(p124, src, useExactValue))?1:0;
			int[] p153 = new int[9];
			p153[0]=1;
			p153[1]=2;
			p153[2]=1;
			p153[3]=2;
			p153[4]=0;
			p153[5]=1;
			p153[6]=1;
			p153[7]=1;
			p153[8]=2;
			ret+= (matchPattern(p153, src, useExactValue))?1:0;
			int[] p135 = new int[9];
			p135[0]=1;
			p135[1]=2;
			p135[2]=1;
			p135[3]=2;
			p135[4]=0;
			p135[5]=1;
			p135[6]=0;
			p135[7]=1;
			p135[8]=1;
			ret+= (matchPattern(p135, src, useExactValue))?1:0;
			int[] p126 = new int[9];
			p126[0]=1;
			p126[1]=2;
			p126[2]=1;
			p126[3]=2;
			p126[4]=0;
			p126[5]=0;
			p126[6]=0;
			p126[7]=1;
			p126[8]=1;
			ret+= (matchPattern(p126, src, useExactValue))?1:0;
			int[] p115 = new int[9];
			p115[0]=1;
			p115[1]=2;
			p115[2]=1;
			p115[3]=1;
			p115[4]=0;
			p115[5]=1;
			p115[6]=1;
			p115[7]=0;
			p115[8]=0;
			ret+= (matchPattern(p115, src, useExactValue))?1:0;
			int[] p134 = new int[9];
			p134[0]=1;
			p134[1]=2;
			p134[2]=1;
			p134[3]=1;
			p134[4]=0;
			p134[5]=0;
			p134[6]=2;
			p134[7]=0;
			p134[8]=0;
			ret+= (matchPattern(p134, src, useExactValue))?1:0;
			int[] p112 = new int[9];
			p112[0]=1;
			p112[1]=2;
			p112[2]=1;
			p112[3]=1;
			p112[4]=0;
			p112[5]=0;
			p112[6]=0;
			p112[7]=2;
			p112[8]=1;
			ret+= (matchPattern(p112, src, useExactValue))?1:0;
			int[] p143 = new int[9];
			p143[0]=1;
			p143[1]=2;
			p143[2]=1;
			p143[3]=1;
			p143[4]=0;
			p143[5]=0;
			p143[6]=0;
			p143[7]=2;
			p143[8]=0;
			ret+= (matchPattern(p143, src, useExactValue))?1:0;
			int[] p149 = new int[9];
			p149[0]=1;
			p149[1]=2;
			p149[2]=1;
			p149[3]=1;
			p149[4]=0;
			p149[5]=0;
			p149[6]=0;
			p149[7]=1;
			p149[8]=1;
			ret+= (matchPattern(p149, src, useExactValue))?1:0;
			int[] p110 = new int[9];
			p110[0]=1;
			p110[1]=2;
			p110[2]=0;
			p110[3]=1;
			p110[4]=0;
			p110[5]=0;
			p110[6]=0;
			p110[7]=1;
			p110[8]=1;
			ret+= (matchPattern(p110, src, useExactValue))?1:0;
			int[] p133 = new int[9];
			p133[0]=1;
			p133[1]=1;
			p133[2]=2;
			p133[3]=1;
			p133[4]=0;
			p133[5]=1;
			p133[6]=1;
			p133[7]=1;
			p133[8]=2;
			ret+= (matchPattern(p133, src, useExactValue))?1:0;
			int[] p122 = new int[9];
			p122[0]=1;
			p122[1]=1;
			p122[2]=2;
			p122[3]=1;
			p122[4]=0;
			p122[5]=1;
			p122[6]=1;
			p122[7]=0;
			p122[8]=2;
			ret+= (matchPattern(p122, src, useExactValue))?1:0;
			int[] p142 = new int[9];
			p142[0]=1;
			p142[1]=1;
			p142[2]=2;
			p142[3]=1;
			p142[4]=0;
			p142[5]=1;
			p142[6]=0;
			p142[7]=2;
			p142[8]=1;
			ret+= (matchPattern(p142, src, useExactValue))?1:0;
			int[] p129 = new int[9];
			p129[0]=1;
			p129[1]=1;
			p129[2]=2;
			p129[3]=1;
			p129[4]=0;
			p129[5]=1;
			p129[6]=0;
			p129[7]=1;
			p129[8]=1;
			ret+= (matchPattern(p129, src, useExactValue))?1:0;
			int[] p101 = new int[9];
			p101[0]=1;
			p101[1]=1;
			p101[2]=2;
			p101[3]=1;
			p101[4]=0;
			p101[5]=0;
			p101[6]=0;
			p101[7]=2;
			p101[8]=1;
			ret+= (matchPattern(p101, src, useExactValue))?1:0;
			int[] p125 = new int[9];
			p125[0]=1;
			p125[1]=1;
			p125[2]=2;
			p125[3]=1;
			p125[4]=0;
			p125[5]=0;
			p125[6]=0;
			p125[7]=1;
			p125[8]=1;
			ret+= (matchPattern(p125, src, useExactValue))?1:0;
			int[] p119 = new int[9];
			p119[0]=1;
			p119[1]=1;
			p119[2]=2;
			p119[3]=1;
			p119[4]=0;
			p119[5]=0;
			p119[6]=1;
			p119[7]=1;
			p119[8]=1;
			ret+= (matchPattern(p119, src, useExactValue))?1:0;
			int[] p139 = new int[9];
			p139[0]=1;
			p139[1]=1;
			p139[2]=2;
			p139[3]=1;
			p139[4]=0;
			p139[5]=0;
			p139[6]=1;
			p139[7]=1;
			p139[8]=0;
			ret+= (matchPattern(p139, src, useExactValue))?1:0;
			int[] p102 = new int[9];
			p102[0]=1;
			p102[1]=1;
			p102[2]=2;
			p102[3]=0;
			p102[4]=0;
			p102[5]=2;
			p102[6]=0;
			p102[7]=0;
			p102[8]=0;
			ret+= (matchPattern(p102, src, useExactValue))?1:0;
			int[] p152 = new int[9];
			p152[0]=1;
			p152[1]=1;
			p152[2]=1;
			p152[3]=2;
			p152[4]=0;
			p152[5]=1;
			p152[6]=0;
			p152[7]=2;
			p152[8]=1;
			ret+= (matchPattern(p152, src, useExactValue))?1:0;
			int[] p150 = new int[9];
			p150[0]=1;
			p150[1]=1;
			p150[2]=1;
			p150[3]=2;
			p150[4]=0;
			p150[5]=1;
			p150[6]=0;
			p150[7]=1;
			p150[8]=1;
			ret+= (matchPattern(p150, src, useExactValue))?1:0;
			int[] p136 = new int[9];
			p136[0]=1;
			p136[1]=1;
			p136[2]=1;
			p136[3]=1;
			p136[4]=0;
			p136[5]=2;
			p136[6]=0;
			p136[7]=1;
			p136[8]=1;
			ret+= (matchPattern(p136, src, useExactValue))?1:0;
			int[] p138 = new int[9];
			p138[0]=1;
			p138[1]=1;
			p138[2]=1;
			p138[3]=0;
			p138[4]=0;
			p138[5]=2;
			p138[6]=0;
			p138[7]=0;
			p138[8]=0;
			ret+= (matchPattern(p138, src, useExactValue))?1:0;
			int[] p137 = new int[9];
			p137[0]=1;
			p137[1]=1;
			p137[2]=1;
			p137[3]=1;
			p137[4]=0;
			p137[5]=1;
			p137[6]=1;
			p137[7]=1;
			p137[8]=1;
			ret+= (matchPattern(p137, src, useExactValue))?1:0;
			int[] p105 = new int[9];
			p105[0]=1;
			p105[1]=1;
			p105[2]=1;
			p105[3]=1;
			p105[4]=0;
			p105[5]=0;
			p105[6]=0;
			p105[7]=0;
			p105[8]=1;
			ret+= (matchPattern(p105, src, useExactValue))?1:0;
			int[] p103 = new int[9];
			p103[0]=1;
			p103[1]=1;
			p103[2]=1;
			p103[3]=0;
			p103[4]=0;
			p103[5]=1;
			p103[6]=0;
			p103[7]=0;
			p103[8]=1;
			ret+= (matchPattern(p103, src, useExactValue))?1:0;
			int[] p104 = new int[9];
			p104[0]=1;
			p104[1]=1;
			p104[2]=1;
			p104[3]=2;
			p104[4]=0;
			p104[5]=0;
			p104[6]=0;
			p104[7]=1;
			p104[8]=2;
			ret+= (matchPattern(p104, src, useExactValue)?1:0);
			int[] p154 = new int[9];
			p154[0]=1;
			p154[1]=1;
			p154[2]=1;
			p154[3]=1;
			p154[4]=0;
			p154[5]=1;
			p154[6]=0;
			p154[7]=2;
			p154[8]=1;
			ret+= (matchPattern(p154, src, useExactValue))?1:0;
		}
		return ret;
	}
	
	/**
	 * Scissor counterpart of patternsRock; several exact patterns describe only one to three
	 * points, e.g. p104 needs exactly one point in EN and none elsewhere.
	 */
	private static int patternsScissor(int E, int EEN, int EN, int ENN, int N, int NNW, int NW, int NWW, int W,boolean useExactValue){
		int ret=0;
		int[] src = new int[9];
		src[0]=E;
		src[1]=EEN;
		src[2]=EN;
		src[3]=ENN;
		src[4]=N;
		src[5]=NNW;
		src[6]=NW;
		src[7]=NWW;
		src[8]=W;
		int[] p03 = new int[9];
		if (!useExactValue){
			// pattern order = E, EEN, EN, ENN, N, NNW, NW, NWW, W
			p03[0]=1;
			p03[1]=1;
			p03[2]=1;
			p03[3]=1;
			p03[4]=0;
			p03[5]=0;
			p03[6]=0;
			p03[7]=1;
			p03[8]=1;
			ret+= (matchPattern(p03, src, useExactValue))?1:0;
			int[] p18 = new int[9];
			p18[0]=1;
			p18[1]=1;
			p18[2]=1;
			p18[3]=0;
			p18[4]=0;
			p18[5]=0;
			p18[6]=1;
			p18[7]=0;
			p18[8]=0;
			ret+= (matchPattern(p18, src, useExactValue))?1:0;
			int[] p01 = new int[9];
			p01[0]=1;
			p01[1]=1;
			p01[2]=1;
			p01[3]=0;
			p01[4]=0;
			p01[5]=0;
			p01[6]=0;
			p01[7]=1;
			p01[8]=0;
			ret+= (matchPattern(p01, src, useExactValue))?1:0;
			int[] p10 = new int[9];
			p10[0]=1;
			p10[1]=1;
			p10[2]=1;
			p10[3]=0;
			p10[4]=0;
			p10[5]=0;
			p10[6]=0;
			p10[7]=0;
			p10[8]=1;
			ret+= (matchPattern(p10, src, useExactValue))?1:0;
			int[] p14 = new int[9];
			p14[0]=1;
			p14[1]=1;
			p14[2]=1;
			p14[3]=0;
			p14[4]=0;
			p14[5]=0;
			p14[6]=0;
			p14[7]=1;
			p14[8]=1;
			ret+= (matchPattern(p14, src, useExactValue))?1:0;
			int[] p09 = new int[9];
			p09[0]=1;
			p09[1]=1;
			p09[2]=0;
			p09[3]=0;
			p09[4]=0;
			p09[5]=0;
			p09[6]=0;
			p09[7]=1;
			p09[8]=1;
			ret+= (matchPattern(p09, src, useExactValue))?1:0;
			int[] p19 = new int[9];
			p19[0]=1;
			p19[1]=1;
			p19[2]=0;
			p19[3]=0;
			p19[4]=0;
			p19[5]=0;
			p19[6]=1;
			p19[7]=1;
			p19[8]=1;
			ret+= (matchPattern(p19, src, useExactValue))?1:0;
			int[] p13 = new int[9];
			p13[0]=1;
			p13[1]=1;
			p13[2]=0;
			p13[3]=0;
			p13[4]=0;
			p13[5]=0;
			p13[6]=1;
			p13[7]=1;
			p13[8]=0;
			ret+= (matchPattern(p13, src, useExactValue))?1:0;
			int[] p05 = new int[9];
			p05[0]=1;
			p05[1]=0;
			p05[2]=1;
			p05[3]=0;
			p05[4]=0;
			p05[5]=0;
			p05[6]=0;
			p05[7]=0;
			p05[8]=1;
			ret+= (matchPattern(p05, src, useExactValue))?1:0;
			int[] p20 = new int[9];
			p20[0]=1;
			p20[1]=0;
			p20[2]=0;
			p20[3]=0;
			p20[4]=0;
			p20[5]=0;
			p20[6]=1;
			p20[7]=1;
			p20[8]=1;
			ret+= (matchPattern(p20, src, useExactValue))?1:0;
			int[] p15 = new int[9];
			p15[0]=0;
			p15[1]=1;
			p15[2]=1;
			p15[3]=1;
			p15[4]=0;
			p15[5]=1;
			p15[6]=0;
			p15[7]=0;
			p15[8]=1;
			ret+= (matchPattern(p15, src, useExactValue))?1:0;
			int[] p07 = new int[9];
			p07[0]=0;
			p07[1]=1;
			p07[2]=1;
			p07[3]=1;
			p07[4]=0;
			p07[5]=1;
			p07[6]=1;
			p07[7]=1;
			p07[8]=0;
			ret+= (matchPattern(p07, src, useExactValue))?1:0;
			int[] p06 = new int[9];
			p06[0]=0;
			p06[1]=1;
			p06[2]=1;
			p06[3]=0;
			p06[4]=0;
			p06[5]=1;
			p06[6]=1;
			p06[7]=0;
			p06[8]=0;
			ret+= (matchPattern(p06, src, useExactValue))?1:0;
			int[] p11 = new int[9];
			p11[0]=0;
			p11[1]=1;
			p11[2]=1;
			p11[3]=0;
			p11[4]=0;
			p11[5]=0;
			p11[6]=0;
			p11[7]=1;
			p11[8]=1;
			ret+= (matchPattern(p11, src, useExactValue))?1:0;
			int[] p12 = new int[9];
			p12[0]=0;
			p12[1]=1;
			p12[2]=1;
			p12[3]=0;
			p12[4]=0;
			p12[5]=0;
			p12[6]=0;
			p12[7]=0;
			p12[8]=1;
			ret+= (matchPattern(p12, src, useExactValue))?1:0;
			int[] p02 = new int[9];
			p02[0]=0;
			p02[1]=1;
			p02[2]=1;
			p02[3]=0;
			p02[4]=0;
			p02[5]=0;
			p02[6]=0;
			p02[7]=1;
			p02[8]=0;
			ret+= (matchPattern(p02, src, useExactValue))?1:0;
			int[] p08 = new int[9];
			p08[0]=0;
			p08[1]=1;
			p08[2]=0;
			p08[3]=0;
			p08[4]=0;
			p08[5]=0;
			p08[6]=1;
			p08[7]=1;
			p08[8]=1;
			ret+= (matchPattern(p08, src, useExactValue))?1:0;
			int[] p16 = new int[9];
			p16[0]=0;
			p16[1]=1;
			p16[2]=0;
			p16[3]=0;
			p16[4]=0;
			p16[5]=0;
			p16[6]=0;
			p16[7]=1;
			p16[8]=1;
			ret+= (matchPattern(p16, src, useExactValue))?1:0;
			int[] p17 = new int[9];
			p17[0]=0;
			p17[1]=1;
			p17[2]=0;
			p17[3]=0;
			p17[4]=0;
			p17[5]=0;
			p17[6]=0;
			p17[7]=1;
			p17[8]=0;
			ret+= (matchPattern(p17, src, useExactValue))?1:0;
			int[] p04 = new int[9];
			p04[0]=0;
			p04[1]=0;
			p04[2]=1;
			p04[3]=1;
			p04[4]=0;
			p04[5]=0;
			p04[6]=0;
			p04[7]=0;
			p04[8]=1;
			ret+= (matchPattern(p04, src, useExactValue))?1:0;
			int[] p21 = new int[9];
			p21[0]=0;
			p21[1]=0;
			p21[2]=0;
			p21[3]=0;
			p21[4]=0;
			p21[5]=0;
			p21[6]=0;
			p21[7]=1;
			p21[8]=1;
			ret+= (matchPattern(p21, src, useExactValue))?1:0;
		}else{
			// check for exact values		
			int[] p115 = new int[9];
			p115[0]=2;
			p115[1]=1;
			p115[2]=0;
			p115[3]=1;
			p115[4]=0;
			p115[5]=0;
			p115[6]=0;
			p115[7]=0;
			p115[8]=2;
			ret+= (matchPattern(p115, src, useExactValue))?1:0;
			int[] p121 = new int[9];
			p121[0]=2;
			p121[1]=0;
			p121[2]=2;
			p121[3]=0;
			p121[4]=0;
			p121[5]=0;
			p121[6]=0;
			p121[7]=1;
			p121[8]=0;
			ret+= (matchPattern(p121, src, useExactValue))?1:0;
			int[] p124 = new int[9];
			p124[0]=2;
			p124[1]=0;
			p124[2]=0;
			p124[3]=0;
			p124[4]=0;
			p124[5]=0;
			p124[6]=1;
			p124[7]=2;
			p124[8]=0;
			ret+= (matchPattern(p124, src, useExactValue))?1:0;
			int[] p113 = new int[9];
			p113[0]=1;
			p113[1]=2;
			p113[2]=0;
			p113[3]=0;
			p113[4]=0;
			p113[5]=0;
			p113[6]=0;
			p113[7]=2;
			p113[8]=0;
			ret+= (matchPattern(p113, src, useExactValue))?1:0;
			int[] p120 = new int[9];
			p120[0]=1;
			p120[1]=2;
			p120[2]=0;
			p120[3]=0;
			p120[4]=0;
			p120[5]=0;
			p120[6]=0;
			p120[7]=1;
			p120[8]=0;
			ret+= (matchPattern(p120, src, useExactValue))?1:0;
			int[] p108 = new int[9];
			p108[0]=1;
			p108[1]=1;
			p108[2]=0;
			p108[3]=0;
			p108[4]=0;
			p108[5]=0;
			p108[6]=0;
			p108[7]=2;
			p108[8]=0;
			ret+= (matchPattern(p108, src, useExactValue))?1:0;
			int[] p116 = new int[9];
			p116[0]=1;
			p116[1]=0;
			p116[2]=2;
			p116[3]=1;
			p116[4]=0;
			p116[5]=0;
			p116[6]=0;
			p116[7]=0;
			p116[8]=1;
			ret+= (matchPattern(p116, src, useExactValue))?1:0;
			int[] p114 = new int[9];
			p114[0]=1;
			p114[1]=0;
			p114[2]=1;
			p114[3]=1;
			p114[4]=0;
			p114[5]=0;
			p114[6]=0;
			p114[7]=0;
			p114[8]=1;
			ret+= (matchPattern(p114, src, useExactValue))?1:0;
			int[] p110 = new int[9];
			p110[0]=1;
			p110[1]=0;
			p110[2]=0;
			p110[3]=2;
			p110[4]=0;
			p110[5]=0;
			p110[6]=0;
			p110[7]=0;
			p110[8]=2;
			ret+= (matchPattern(p110, src, useExactValue))?1:0;
			int[] p123 = new int[9];
			p123[0]=1;
			p123[1]=0;
			p123[2]=0;
			p123[3]=0;
			p123[4]=0;
			p123[5]=0;
			p123[6]=2;
			p123[7]=1;
			p123[8]=1;
			ret+= (matchPattern(p123, src, useExactValue))?1:0;
			int[] p109 = new int[9];
			p109[0]=0;
			p109[1]=2;
			p109[2]=2;
			p109[3]=0;
			p109[4]=0;
			p109[5]=0;
			p109[6]=0;
			p109[7]=0;
			p109[8]=2;
			ret+= (matchPattern(p109, src, useExactValue))?1:0;
			int[] p106 = new int[9];
			p106[0]=0;
			p106[1]=2;
			p106[2]=1;
			p106[3]=0;
			p106[4]=0;
			p106[5]=1;
			p106[6]=1;
			p106[7]=0;
			p106[8]=0;
			ret+= (matchPattern(p106, src, useExactValue))?1:0;
			int[] p111 = new int[9];
			p111[0]=0;
			p111[1]=2;
			p111[2]=1;
			p111[3]=0;
			p111[4]=0;
			p111[5]=0;
			p111[6]=0;
			p111[7]=0;
			p111[8]=1;
			ret+= (matchPattern(p111, src, useExactValue))?1:0;
			int[] p122 = new int[9];
			p122[0]=0;
			p122[1]=2;
			p122[2]=0;
			p122[3]=0;
			p122[4]=0;
			p122[5]=0;
			p122[6]=1;
			p122[7]=2;
			p122[8]=0;
			ret+= (matchPattern(p122, src, useExactValue))?1:0;
			int[] p133 = new int[9];
			p133[0]=0;
			p133[1]=2;
			p133[2]=0;
			p133[3]=0;
			p133[4]=0;
			p133[5]=0;
			p133[6]=1;
			p133[7]=1;
			p133[8]=0;
			ret+= (matchPattern(p133, src, useExactValue))?1:0;
			int[] p107 = new int[9];
			p107[0]=0;
			p107[1]=2;
			p107[2]=0;
			p107[3]=0;
			p107[4]=0;
			p107[5]=0;
			p107[6]=0;
			p107[7]=0;
			p107[8]=2;
			ret+= (matchPattern(p107, src, useExactValue))?1:0;
			int[] p117 = new int[9];
			p117[0]=0;
			p117[1]=2;
			p117[2]=0;
			p117[3]=0;
			p117[4]=0;
			p117[5]=0;
			p117[6]=0;
			p117[7]=1;
			p117[8]=2;
			ret+= (matchPattern(p117, src, useExactValue))?1:0;
			int[] p112 = new int[9];
			p112[0]=0;
			p112[1]=1;
			p112[2]=1;
			p112[3]=0;
			p112[4]=0;
			p112[5]=0;
			p112[6]=0;
			p112[7]=2;
			p112[8]=1;
			ret+= (matchPattern(p112, src, useExactValue))?1:0;
			int[] p118 = new int[9];
			p118[0]=0;
			p118[1]=1;
			p118[2]=1;
			p118[3]=0;
			p118[4]=0;
			p118[5]=0;
			p118[6]=0;
			p118[7]=1;
			p118[8]=0;
			ret+= (matchPattern(p118, src, useExactValue))?1:0;
			int[] p101 = new int[9];
			p101[0]=0;
			p101[1]=1;
			p101[2]=1;
			p101[3]=0;
			p101[4]=0;
			p101[5]=0;
			p101[6]=0;
			p101[7]=1;
			p101[8]=1;
			ret+= (matchPattern(p101, src, useExactValue))?1:0;
			int[] p119 = new int[9];
			p119[0]=0;
			p119[1]=1;
			p119[2]=1;
			p119[3]=0;
			p119[4]=0;
			p119[5]=0;
			p119[6]=0;
			p119[7]=2;
			p119[8]=0;
			ret+= (matchPattern(p119, src, useExactValue))?1:0;
			int[] p132 = new int[9];
			p132[0]=0;
			p132[1]=1;
			p132[2]=0;
			p132[3]=0;
			p132[4]=0;
			p132[5]=0;
			p132[6]=1;
			p132[7]=2;
			p132[8]=0;
			ret+= (matchPattern(p132, src, useExactValue))?1:0;
			int[] p102 = new int[9];
			p102[0]=0;
			p102[1]=1;
			p102[2]=0;
			p102[3]=0;
			p102[4]=0;
			p102[5]=0;
			p102[6]=0;
			p102[7]=2;
			p102[8]=0;
			ret+= (matchPattern(p102, src, useExactValue))?1:0;
			int[] p104 = new int[9];
			p104[0]=0;
			p104[1]=0;
			p104[2]=1;
			p104[3]=0;
			p104[4]=0;
			p104[5]=0;
			p104[6]=0;
			p104[7]=0;
			p104[8]=0;
			ret+= (matchPattern(p104, src, useExactValue))?1:0;
			int[] p105 = new int[9];
			p105[0]=0;
			p105[1]=0;
			p105[2]=0;
			p105[3]=2;
			p105[4]=0;
			p105[5]=0;
			p105[6]=0;
			p105[7]=0;
			p105[8]=0;
			ret+= (matchPattern(p105, src, useExactValue))?1:0;
			int[] p103 = new int[9];
			p103[0]=0;
			p103[1]=0;
			p103[2]=0;
			p103[3]=0;
			p103[4]=0;
			p103[5]=0;
			p103[6]=0;
			p103[7]=0;
			p103[8]=2;
			ret+= (matchPattern(p103, src, useExactValue))?1:0;
		}
		return ret;
	}
	
	/**
	 * True only if all nine slots agree; presence mode reduces each count to 0 or 1 first, exact
	 * mode compares the counts as they are.
	 */
	private static boolean matchPattern(int[] pattern, int[] src, boolean useExactValue){
		boolean ret = false;
		int matchCount = 0;
		int bin;
		for (int i=0;i<pattern.length;i++){
			if (!useExactValue){
				bin = (src[i] > 0)?1:0;
			}else{
				bin=src[i];				
			}
			if (pattern[i]==bin)
				matchCount++;
		}
		if (matchCount==pattern.length)
			ret=true; 
		return ret;
	}
	
	/**
	 * Votes from the share of far points in the top band; the threshold is 45% unless longest
	 * exceeds 9 cells, then 75%. Example: longest 10.2, top 80% and 5 points gives rock; with 4
	 * points it gives scissor whatever the share.
	 */
	private static int matchPointCount(int srcTotalPoints, double topDistribution, double bottomDistribution, double topPercentage){
		int ret = -1;
		int limit = 45;
		if (longest > 9)
			limit = 75;
		if ((topPercentage >= limit)){
			ret = Figure_Rock;
		}else{
			ret = Figure_Paper;
		}
		if (srcTotalPoints <= 4)
			ret = Figure_Scissor;		
		return ret;
	}
	
	/**
	 * Votes from the widest gap: 50% or more gives scissor, over 30 up to 50 paper, 30 or less
	 * rock.
	 */
	private static int matchWidestAnglePct(int srcWidestAnglePct, int totalAngleChangeCount, int angleChangeCountBeforeWidest){
		int ret = -1;
		if (srcWidestAnglePct>=50){
			ret = Figure_Scissor;
		}else{
			ret = Figure_Paper;
		}
		if (srcWidestAnglePct>30 && srcWidestAnglePct<=50){
			ret = Figure_Paper;
		}		
		if (srcWidestAnglePct<=30){
			ret = Figure_Rock;
		}
		// Rock needs at least two gaps counted from the widest one on; otherwise the vote becomes
		// paper, as a percentage of 30 or less cannot reach the scissor branch. Example: 4 gaps
		// with 3 before the widest leaves 1, so 25% votes paper.
		if (((totalAngleChangeCount-angleChangeCountBeforeWidest)<2) && (ret ==Figure_Rock)){
			if (srcWidestAnglePct>=50){
				ret = Figure_Scissor;
			}else{
				ret = Figure_Paper;
			}			
		}
		return ret;
	}
	
	/**
	 * Votes from the east/west balance: a ratio of 75%..125% gives rock, otherwise scissor; no
	 * east points gives paper; four or fewer points in total gives scissor. Example: eT 4 and wT 5
	 * is 80% with 9 points, so rock.
	 */
	private static int matchEastWestDistribution(double eT, double wT){
		int ret=-1;
		double totalDist = eT + wT;
		double EWDiff;
		// A one-sided split gives ratio 0; when both are 0 the division yields NaN, which fails
		// the range test, and the later checks then settle on scissor.
		if ((eT ==0 && wT !=0) || (wT ==0 && eT !=0)){
			EWDiff = 0;
		}else{
			EWDiff = (eT  / wT) * 100;
		}
		if ((EWDiff >=75.0 && EWDiff <=125.0)){
			ret = Figure_Rock;
		}else{
			ret = Figure_Scissor;				
		}
		if (eT==0){
			ret = Figure_Paper;
		}
		if (totalDist <= 4)
			ret = Figure_Scissor;
		return ret;
	}
	
	/**
	 * Votes only when no far point is short: all far gives paper if longest exceeds 7 cells, else
	 * rock; medium and far gives paper when far points are at least as many, else rock; only
	 * medium gives rock. Four or fewer points turn the first two cases into scissor; any short
	 * point returns -1, which adds to no score.
	 */
	private static int matchDistanceCount(int shortCount, int mediumCount, int longCount, int totalCount){ 			
		int ret=-1;
		if ((shortCount == 0) && (mediumCount ==0) && (longCount> 0)){
			if ((longest > 7))
				ret = Figure_Paper;
			else
				ret = Figure_Rock;
			if (totalCount <= 4)
				ret =  Figure_Scissor;
		}else if ((shortCount == 0) && (mediumCount >0) && (longCount> 0)){
			if ((mediumCount <= longCount))
				ret = Figure_Paper;
			else
				ret = Figure_Rock;	
			if (totalCount <= 4)
				ret =  Figure_Scissor;
		}else if ((shortCount == 0) && (mediumCount > 0) && (longCount == 0)){
			ret = Figure_Rock;
		}		
		return ret;
	}
}
