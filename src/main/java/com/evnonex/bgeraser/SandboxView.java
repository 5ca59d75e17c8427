/*
 * Draws one bitmap that the user drags with one finger, and pinches to scale and rotates with two.
 * onTouch passes each event to a two-pointer TouchManager, updates position, scale and angle, and
 * invalidates. onDraw rebuilds the matrix from those three values on every frame, centring the
 * bitmap on position. A touch hides the two views passed in, and touches are ignored while the
 * static IsNativeAdVisible flag is set.
 */
package com.evnonex.bgeraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.alnoza.templates.Math_classes.Vector2D;
import com.alnoza.templates.Utils_Classes.TouchManager;

public class SandboxView extends View implements View.OnTouchListener {
	
	Context cntx;
    private Matrix transform = new Matrix();
	/**
	 * Size of the bitmap given at construction; updateimage does not change these, so the pivot
	 * stays at the first bitmap's centre.
	 */
	private final int width;
	private final int height;
    private Vector2D position = new Vector2D();
    private float scale = 0.5f;
    private float angle = 0f;

    public TouchManager touchManager = new TouchManager(2);
    
    private boolean isInitialized = false;
	/** The image foreground **/
	private Bitmap bitmap;
	Paint paint;
	private View viewhide, secondView;
	/**
	 * Static, so every instance shares this flag; checkAdVisibility sets it.
	 */
	public static boolean IsNativeAdVisible = false ;

	public SandboxView(Context context, Bitmap bitmap, View view, View secondView) {
		super(context);


		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.viewhide = view;
		this.secondView = secondView;

		setOnTouchListener(this);
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

	}

	public void checkAdVisibility(boolean isVisible){
		IsNativeAdVisible = isVisible ;
	}
	public void initialize() {

        // Centres on the bitmap's own size, but isInitialized stays false, so the first onDraw
        // still moves position to the view's centre.
        position.set(width / 2, height / 2);
        invalidate();
	}

	@Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        
        
        if ( !isInitialized ) {
			final int width = getWidth();
			final int height = getHeight();
        	position.set( width / 2, height / 2 );
        	isInitialized = true;
        }
        
        transform.reset();
        // Moves the bitmap's centre to the origin so that rotation and scale pivot on it, then the
        // last step translates it to position.
        transform.postTranslate( -width / 2.0f, -height / 2.0f );
        transform.postRotate(SandboxView.getDegreesFromRadians(angle));
        // Clamps scale to the range 0.05 to 4 and writes it back, so pinches cannot push it
        // further.
        if(scale>4.0f || scale <.05f)
        {
        	if(scale>4.0f)
        		scale = 4.0f;
        	else if(scale<.05f)
        		scale = .05f;
        }
        transform.postScale( scale, scale );
        transform.postTranslate( position.getX(), position.getY() );

        canvas.drawBitmap( bitmap, transform, paint );
	}

    private static float getDegreesFromRadians( float angleInRadians ) {

    	return (float)( angleInRadians * 180.0 / Math.PI );
    }

	// Calculates the new image position when it gets touched
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the ad is visible, events are consumed without moving the image.
		if(IsNativeAdVisible)
			return true ;
		
        Vector2D vca = null;
        Vector2D vcb = null;
        Vector2D vpa = null;
        Vector2D vpb = null;
        if (viewhide.getVisibility() == View.VISIBLE) {
			viewhide.setVisibility(View.GONE);
		}
		if (secondView.getVisibility() == View.VISIBLE) {
			secondView.setVisibility(View.GONE);
		}
		try
		{
	        touchManager.update(event);
	        
	        // With one finger, the image moves by that pointer's movement since the last event.
	        if ( touchManager.getPressCount() == 1 ) {
	            vca = touchManager.getPoint( 0 );
	            vpa = touchManager.getPreviousPoint( 0 );
	            this.position.add( touchManager.moveDelta( 0 ) );
	        }
	        
	        else if ( touchManager.getPressCount() == 2 ) {
	            vca = touchManager.getPoint( 0 );
	            vpa = touchManager.getPreviousPoint( 0 );
	            vcb = touchManager.getPoint( 1 );
	            vpb = touchManager.getPreviousPoint( 1 );

	            Vector2D vcDelta = touchManager.getVector( 0, 1 );
	            Vector2D vpDelta = touchManager.getPreviousVector( 0, 1 );

	            // Ratio of the current to the previous finger distance; spreading the fingers from
	            // 100 to 150 pixels multiplies scale by 1.5.
	            float scaleDelta = vcDelta.getLength() / vpDelta.getLength();
	            if(vpDelta.getLength()!=0)
	           	 scale *= scaleDelta;
	            
	            float signedAngleDelta = Vector2D.getSignedAngleBetween( vcDelta, vpDelta );
	            angle -= signedAngleDelta;
	        }
	        invalidate();
		}
		catch(Throwable ex)
		{
			
		}
		
		// Returns true so the view keeps receiving the rest of the gesture.
		return true;	
	}

	/**
	 * Swaps the drawn bitmap without redrawing; the new one appears on the next invalidate.
	 */
	public void updateimage(Bitmap decodebitmap2) {
		this.bitmap = decodebitmap2;
		
	}

	

}
