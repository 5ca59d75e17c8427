/*
 * A zoomable image view that, in DRAW mode, records single-finger touch positions as an outline,
 * draws it as a dashed white path over the image, and can return the overlay bitmap masked to that
 * outline. Touches add to points, and onDraw rebuilds the path from that list on every frame. Once
 * a touch comes back near the first point after more than 30 points, the outline is closed and
 * acceptingPoints stops further points. In IMAGE mode touches go to the superclass. cropimage
 * needs the overlay that onBitmapChanged creates, and it returns null when there is none.
 */
package com.talrinia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class ImageViewTouchAndDraw extends ImageViewTouch
{
	public interface OnDrawStartListener {
		void onDrawStart();
	}
	public enum TouchMode {
		IMAGE,
		DRAW
	}
	
	/**
	 * Touch positions in view coordinates, in the order received; initDrawing recreates the list
	 * and resetView clears it.
	 */
	public List<Point> points;
	protected Path drawPath;
	protected Paint pathPaint;
	protected float lastTouchX;
	protected float lastTouchY;
	protected TouchMode drawMode;
	protected android.graphics.Matrix imageMatrix;
	protected android.graphics.Matrix canvasMatrix;
	protected Canvas overlayCanvas;
	/**
	 * Each view has its own overlay, the size of its bitmap; a bitmap change recycles only this
	 * view's old overlay.
	 */
	protected Bitmap overlayBitmap;
	private OnDrawStartListener mDrawListener;
	/**
	 * False once the outline is closed; from then on touches only update lastPoint and redraw.
	 */
	boolean acceptingPoints=true;
	Point firstPoint=null;
	boolean hasFirstPoint=false;
	Point lastPoint=null;
	
	public ImageViewTouchAndDraw(Context p_Context, AttributeSet p_AttributeSet) {
		super(p_Context, p_AttributeSet);
		drawPath = new Path();
		drawMode = TouchMode.DRAW;
        imageMatrix = new Matrix();
        canvasMatrix = new Matrix();
	}

	@Override
	protected void initDrawing() {
		super.initDrawing();
        pathPaint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 6 px drawn, then 6 px skipped.
        pathPaint.setPathEffect(new DashPathEffect(new float[] { 6, 6 }, 0));
        pathPaint.setStrokeWidth(2);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(Color.WHITE);  
        points = new ArrayList<Point>();
        hasFirstPoint=false;
        drawPath = new Path();
	}

	@Override
	protected void onBitmapChanged(RotateBitmap bitmap) {
		super.onBitmapChanged(bitmap);
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (bitmap != null && bitmap.getBitmap() != null) {
  	       // Same pixel size as the image, with an alpha channel so untouched areas stay
  	       // transparent.
  	       overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
  	       overlayCanvas = new Canvas(overlayBitmap);
  	       overlayCanvas.drawColor(Color.TRANSPARENT);
           updateCanvasMatrix();
		}
	}

	// Maps view coordinates onto the overlay bitmap using the inverse of the image matrix.
	protected void updateCanvasMatrix() {
        // Rebuilt only in DRAW mode once an image has made the overlay; setDrawMode calls it again
        // when the mode changes.
        if (drawMode == TouchMode.DRAW && overlayCanvas != null) {
        	 Matrix imageMatrix = new Matrix(getImageMatrix());
             canvasMatrix.reset();
             float[] imageVals = getMatrixValues(imageMatrix);
             imageMatrix.invert(imageMatrix);
             float[] inverse = getMatrixValues(imageMatrix);
             // Only the translation and scale entries are used: with image scale 2 and translation
             // (10,20), view point (30,40) becomes (20,20), then (10,10).
             canvasMatrix.postTranslate(-imageVals[Matrix.MTRANS_X], -imageVals[Matrix.MTRANS_Y]);
             canvasMatrix.postScale(inverse[Matrix.MSCALE_X], inverse[Matrix.MSCALE_Y]);
             overlayCanvas.setMatrix(canvasMatrix);
       }
	 
	}
	
	public static float[] getMatrixValues(Matrix matrix) {      
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

	public Bitmap getOverlayBitmap() {
		return overlayBitmap;
	}
	
			
	@Override
	protected void onDraw(Canvas canvas) {  
			
		super.onDraw(canvas);
		
		boolean first=true;
		drawPath.reset();
		// The path is rebuilt from points on every draw. Steps by two: each even-index point is a
		// quad control point and the following odd point is its end. A trailing even point with no
		// partner is joined by a straight line instead.
		for (int a = 0; a < points.size(); a=a+2) {
			Point point = points.get(a);
			if(first)
			{
				drawPath.moveTo(point.x, point.y);
				first=false;
			}
			else
			{
				if(a<points.size()-1){
					Point next = points.get(a+1);
					drawPath.quadTo(point.x, point.y, next.x, next.y);
				}
				else{
					lastPoint = points.get(a);
					drawPath.lineTo(point.x, point.y);
					
				}
			}		
		}
		canvas.drawPath(drawPath, pathPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		// Multi-pointer events in DRAW mode fall through and return false.
		if(drawMode==TouchMode.DRAW && event.getPointerCount() == 1)
		{
			Point temp = new Point();
			temp.x=(int)event.getX();
			temp.y=(int)event.getY();
				
			if(acceptingPoints){
				// Near the first point with exactly 30 points, comparepoint is true but size is
				// not over 30, so nothing is added for this touch.
				if(hasFirstPoint && comparepoint(firstPoint,temp))
				{
					//on first point of figure
					//instead of adding the current point as the user may move a little
					//add the original point
	
					if(points.size()>30)
					{
						//enough points exist let's make a shape
						points.add(firstPoint);
						acceptingPoints=false;
					}	
				} 	
				else
				{	//on some other point of the figure
					points.add(temp);
				}
				// After resetView, the next recorded touch becomes the new first point.
				if(!hasFirstPoint)
				{
					firstPoint=temp;
					hasFirstPoint=true;
				}
			}
					
			// Each action updates lastPoint and applies the same closing test as the block above.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastPoint=temp;
				if(acceptingPoints && (points.size()>30) && comparepoint(firstPoint,lastPoint))
				{
					points.add(firstPoint);
					acceptingPoints=false;
				}
				break;
		
			case MotionEvent.ACTION_MOVE:
				lastPoint=temp;
				if(acceptingPoints && (points.size()>30) && comparepoint(firstPoint,lastPoint))
				{
					points.add(firstPoint);
					acceptingPoints=false;
				}
				break;
		
			case MotionEvent.ACTION_UP:
				lastPoint=temp;
				if(acceptingPoints && (points.size()>30) && comparepoint(firstPoint,lastPoint))
				{
					points.add(firstPoint);
					acceptingPoints=false;
				}
	
				break;
			}
			// Forces onDraw to rebuild the dashed path from the updated list.
			invalidate();
			return true;
		}
		else if(drawMode==TouchMode.IMAGE)
		{
			return super.onTouchEvent(event);
		}
			
		return false;
	}
	
	
	
	private boolean comparepoint(Point p, Point p1) 
	{
		// The tests are strict, so each axis may differ by at most 5 px: first (100,100) against
		// touch (105,94) fails on y.
		int pixelDistance=6;
		if ((p1.x - pixelDistance < p.x && p.x<p1.x + pixelDistance)
				&& (p1.y - pixelDistance < p.y && p.y<p1.y + pixelDistance))
		{	
			// Below 30 recorded points, no touch counts as reaching the start.
			if( points.size()>=30 )
			{
				return true;
			}
		}
		
		return false;
	}

	public TouchMode getDrawMode() {
		return drawMode;
	}

	public Paint getPaint() {
		return this.pathPaint;
	}

	public void setPaint(Paint paint) {
		// Copies the attributes into the existing paint, so the object returned by getPaint stays
		// the one used.
		this.pathPaint.set(paint);
	}

	public void resetView() {
		// drawPath and firstPoint are not cleared, but onDraw rebuilds the path and
		// hasFirstPoint=false replaces the first point.
		points.clear();
		pathPaint.setColor(Color.WHITE);
		pathPaint.setStyle(Paint.Style.STROKE);
		acceptingPoints=true;
		hasFirstPoint=false;
		invalidate();
	}

	public void setDrawMode(TouchMode mode) {
		// Re-setting the current mode does not rebuild the canvas matrix.
		if (mode != drawMode) {
			drawMode = mode;
			updateCanvasMatrix();
		}
	}





	public void setOnDrawStartListener(OnDrawStartListener listener) {
		mDrawListener = listener;
	}

	/**
	 * Restarts the path at the touch and notifies the listener, if one is set.
	 */
	private void touch_start(float x, float y) {
		drawPath.reset();
		drawPath.moveTo(x, y);
	    lastTouchX = x;
	    lastTouchY = y;
	    if (mDrawListener != null) {
	    	mDrawListener.onDrawStart();
	    }
	}
	
	private void touch_move(float x, float y) {
	    float dx = Math.abs(x - lastTouchX);
	    float dy = Math.abs(y - lastTouchY);
	    // Moves under 4 px on both axes are ignored; from (0,0) to (10,2) the quad ends at the
	    // midpoint (5,1) and the path restarts there.
	    if (dx >= 4 || dy >= 4) 
	    {
	      drawPath.quadTo(lastTouchX, lastTouchY, (x + lastTouchX)/2, (y + lastTouchY)/2);
	      drawPath.reset();    
	      drawPath.moveTo((x + lastTouchX)/2, (y + lastTouchY)/2);
	      lastTouchX = x;
	      lastTouchY = y;
	    }
	}
	
	private void touch_up() {
	    drawPath.reset();   
	}
	
	public void commit(Canvas canvas) {
			
	    // Both bitmaps are drawn at the origin unscaled, with the overlay on top.
	    canvas.drawBitmap(getDisplayBitmap().getBitmap(), new Matrix(), null);
	    canvas.drawBitmap(overlayBitmap, new Matrix(), null);
	}
	
	public Bitmap cropimage()
	{

		Bitmap temp=null,copy;
		try
		{
			// The copy is used only for its config; a failed allocation, or a null overlay, leaves
			// temp null and the method returns null.
			copy = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
			temp = Bitmap.createBitmap(overlayBitmap.getWidth() , overlayBitmap.getHeight() ,copy.getConfig());
		}
		catch(OutOfMemoryError e){}
		catch(Exception e){}
		
		if ((temp == null)||(overlayBitmap==null)){
			return null;
		}
		
		Bitmap resultBitmap = temp;	    
		Canvas mCanvas = new Canvas(resultBitmap);
		 // The result canvas is the overlay's size, so startX and startY always come out as 0.
		 int displayX = (overlayBitmap.getWidth() / 2);
		 int displayY = (overlayBitmap.getHeight() / 2);
		 int startX = (mCanvas.getWidth() / 2) - displayX;
		 int startY = (mCanvas.getHeight() / 2) - displayY;

		 // Clears every pixel so only what is drawn below carries alpha.
		 mCanvas.drawColor(Color.TRANSPARENT,android.graphics.PorterDuff.Mode.CLEAR);
		
		  Paint paint = new Paint();
		  paint.setAntiAlias(true);
		 
		  Path  mPath = new Path();
		  
		 
		  // The outline starts at its first point. Points are in view coordinates; the inverse of
		  // the image matrix puts them on the overlay's pixels.
		  for (int a = 0; a < points.size(); a++)
	 		{
	 			if (a == 0) mPath.moveTo(points.get(a).x ,points.get(a).y);
	 			else mPath.lineTo(points.get(a).x ,points.get(a).y);
	 		}
		  // Maps the outline from view coordinates into overlay pixels.
		  Matrix inverse = new Matrix();
		  getImageMatrix().invert(inverse);
		  mPath.transform(inverse);
		 
		
		// A default Paint fills with opaque black, so the enclosed area becomes an opaque mask.
		mCanvas.drawPath(mPath, paint);
		
		// SRC_IN keeps overlay pixels only where the mask has alpha, so everything outside the
		// outline is transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mCanvas.drawBitmap(overlayBitmap, startX,startY, paint);
	
		return resultBitmap;
	}
	
	public Bitmap getcropedimage(){
		// An open outline with more than 12 points is closed and then cropped; one with 12 or
		// fewer gives null.
		if(acceptingPoints)
		{
			if(points.size()>12){
				fillinPartofPath();
				acceptingPoints=false;
				
				return cropimage();
			}
			else
			{
				return null;
			}
		}
		else
		{
			return cropimage();
		}
	}
	
	public void fillinPartofPath() {
		Point future = new Point();
		
		// Appends a copy of the first point to close the outline; an empty list would throw here,
		// but the only shown caller has more than 12 points.
		int x=points.get(0).x;
		int y=points.get(0).y;
		
		future.x=x;
		future.y=y;
		
		points.add(future);
		
		invalidate();
	}
}
