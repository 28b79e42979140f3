package com.Solvatra.Smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ColorPicker for choosing a color by hue, saturation and value (HSV).
 *
 * For a color to be used in a program, like for a color resource, select a color and then call {@link ColorPicker#getColor getColor}.
 */
public class ColorPicker extends View {
	private Paint huePaint, bitmapPaint, previewPaint, trianglePaint, linePaint, selectorPaint;
	private final int wheelMargin = 2;
	private final int selectorSize = 5;
	private Bitmap wheelBitmap;
	private Path previewRingPath, huePath, trianglePath;
	private RectF outerRect, innerRect, selectorRect;
	private final int indicatorRadius = 10;
    // The area between the inner color preview ring and the outer hue wheel where the user can adjust the value.                
    private final int triangleSpacing = 4;    
	private int ringGap;
	private int ringPadding;
	private int triangleSize;
	private int gapWidth;
	private int ringOuterRadius;
	private int ringInnerRadius;
	private int wheelRadius;	
	/**
	 * Hue 0 to 360, saturation and value 0 to 1. The start is white.
	 */
	private float[] hsv={0.0f, 0.0f, 1.0f};
	private Matrix rotateMatrix;

    public ColorPicker(Context context) {
        super(context);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    /**
     * The hue sweep is overlaid by white fading to transparent at wheelRadius, so saturation runs
     * from 0 at the centre to 1 at the rim.
     */
    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        // 12 hue steps of 30 degrees, the last color closes the circle
        int[] colors = new int[13];
        float hsv[] = {0f, 1f, 1f};
        for (int i = 0; i < colors.length; ++i) {
        	// 360/12 is the integer 30. The 180 offset puts hue at sweep angle plus 180, so red
        	// sits on the left, matching onTouchEvent. For example, i = 3 gives angle 90 (bottom)
        	// and hue 270.
        	hsv[0]= i * (360/12);
        	hsv[0]=(hsv[0]+180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        // The 13th stop equals the first, so the sweep wraps with no seam at its starting angle.
        colors[12] = colors[0];
        SweepGradient sweepGradient = new SweepGradient(width / 2f, height / 2f, colors, null);

        // SRC_OVER draws the radial white over the sweep, not the reverse.
        RadialGradient radialGradient = new RadialGradient(width / 2f, height / 2f, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        bitmapPaint.setShader(composeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2f, height / 2f, wheelRadius, bitmapPaint);

        return bitmap;
    }
    
    private void initPaints() {               
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2);
        selectorPaint.setARGB(128, 0, 0, 0);
        
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        
        trianglePaint = new Paint();
        
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        huePaint = new Paint();
        huePaint.setAntiAlias(true);
        huePaint.setDither(true);
        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        
        previewRingPath = new Path();
        huePath = new Path();
        trianglePath = new Path();
        
        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();	
		
    }
           
    private void drawTriangle(Canvas canvas) {
        // First find out how much of the value ring space the sector outside the color wheel takes. It needs a little
        // space so the user can select full value or none at all.
        double arcMargin = 0.032724923474893676; // PI / 96

        // Value 0 to 1 maps to -π/2 to π/2: 0 points up, 0.5 points right, 1 points down.
        // arcMargin of π/96 makes the base about 3.75 degrees wide.
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        // Calculate how much rotation we need to apply to the triangle so it points at the selected value.
        double rotation = (hsv[2] - 0.5f) * Math.PI;

        // Find the points of the sector triangle. p1 touches the outer ring, p2 and p3 lie outside of it.
        double p1x = Math.cos(rotation) * (ringOuterRadius );
        double p1y = Math.sin(rotation) * (ringOuterRadius );

        double p2x = Math.cos(rotation + arcMargin) * (ringOuterRadius + triangleSize);
        double p2y = Math.sin(rotation + arcMargin) * (ringOuterRadius + triangleSize);

        double p3x = Math.cos(rotation - arcMargin) * (ringOuterRadius + triangleSize);
        double p3y = Math.sin(rotation - arcMargin) * (ringOuterRadius + triangleSize);

        trianglePath.reset();
        trianglePath.moveTo((float) p1x + x, (float) p1y + y);
        trianglePath.lineTo((float) p2x + x, (float) p2y + y);
        trianglePath.lineTo((float) p3x + x, (float) p3y + y);
        trianglePath.lineTo((float) p1x + x, (float) p1y + y);

        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);

        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, trianglePaint);
    }
   
   /**
    * Returns the selected color, for example to supply a default value. 
    * @return int the selected color
    */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }
    
    //runs every time the screen is redrawn. including after rotation
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // Draw the hue color wheel.
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);
        
        // Draw the preview ring.
        previewPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(previewRingPath, previewPaint);

        // Draw the hue indicator.
        float hueRotation = (float) Math.toRadians(hsv[0]);
        float shader_center_X = centerX;
        float shader_center_Y = centerY;
        float[] hueShade={hsv[0], hsv[1], 1.0f};

        // After the 270 degree rotation the sweep starts at the top. On the right half-ring it
        // runs from black at the top to the full-value hue at the bottom, matching the value
        // mapping, and the white end falls on the undrawn left half.
        SweepGradient hueShader = new SweepGradient(shader_center_X, shader_center_Y, new int[] {Color.BLACK, Color.HSVToColor(hueShade), Color.WHITE, },null);
        hueShader.setLocalMatrix(rotateMatrix);
        huePaint.setShader(hueShader);
        canvas.drawPath(huePath, huePaint);

        // Draw the saturation indicator, a small circle. Calculates where to place it based on the saturation.
        float px = (int) (Math.cos(hueRotation) * -hsv[1] * wheelRadius) + centerX;
        float py = (int) (Math.sin(hueRotation) * -hsv[1] * wheelRadius) + centerY;

        // The selector diameter is 7.5% of wheelRadius.
        float size = wheelRadius * 0.075f;

        selectorRect.set((int) (px-size/2), (int) (py-size/2), (int) (px-size/2)+size, (int) (py-size/2)+size);
        canvas.drawOval(selectorRect, selectorPaint);

        // The selector in the value part. It is a line pointing at the center of the
        // circle but it requires a color in contrast to the currently selected color.
        linePaint.setColor(Color.HSVToColor(new float[] {0, 0, 1 - hsv[2]}));

        // Draw the value selector.
        double rotation = (hsv[2] - 0.5f) * Math.PI;
        float p1x = (float) Math.cos(rotation);
        float p1y = (float) Math.sin(rotation);

        canvas.drawLine(
        		p1x * ringInnerRadius + centerX,
                p1y * ringInnerRadius + centerY,
                p1x * ringOuterRadius + centerX,
                p1y * ringOuterRadius + centerY, linePaint);

        // Draw the triangle where the user can select a saturation/value.
        if (triangleSize > 0) drawTriangle(canvas);		
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	  int minw = MeasureSpec.getSize(widthMeasureSpec);
    	  int minh = MeasureSpec.getSize(heightMeasureSpec);
    	  // Always square, using the smaller spec size; 600 by 400 gives 400 by 400.
    	  int size = Math.min(minw, minh);						
    	  setMeasuredDimension(size, size);      

    	 }
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            // Keys must match onSaveInstanceState. The saved array replaces hsv.
            hsv = bundle.getFloatArray("color");
            state = bundle.getParcelable("super");
        }
        super.onRestoreInstanceState(state);
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int cx = w / 2;
        int cy = h / 2;
        // For w = 400 these are 20, 8, 16 and 40, which give outer 176, inner 136 and wheel 116.
        // When w is below 25, triangleSize is 0 and no triangle is drawn.
        ringGap = w * 5 / 100; //space around the ring
        ringPadding = w * 2 / 100; //space between color visualisation and the selector size
        triangleSize = w * 4 / 100; //size of the triangle
        gapWidth = w * 10 / 100;  //size of the ring

        // Radii of the hue wheel.
        ringOuterRadius = cx - ringPadding - triangleSize;
        ringInnerRadius = ringOuterRadius - gapWidth;
        wheelRadius = ringInnerRadius - ringGap;

        outerRect.set(cx - ringOuterRadius, cy - ringOuterRadius, cx + ringOuterRadius,cy + ringOuterRadius);
        innerRect.set(cx - ringInnerRadius, cy - ringInnerRadius, cx + ringInnerRadius,cy + ringInnerRadius);

        // Creates a bitmap containing the hue wheel so we can just draw it later.
        wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);
       
        // A matrix rotating the hue gradient by 270 degrees around the center of the view.
        rotateMatrix=new Matrix();
        rotateMatrix.preRotate(270, cx,cy);

        // Creates paths that matches the starting and ending edges of the preview ring half-circle rectangles, so we can
        // reuse them when drawing the half-circle. The arcs of an earlier size are cleared first.
        previewRingPath.reset();
        huePath.reset();
        previewRingPath.arcTo(outerRect, 270, -180);
        previewRingPath.arcTo(innerRect,90, +180);
        huePath.arcTo(outerRect, 270, +180);
        huePath.arcTo(innerRect,90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
 
            int x = (int) event.getX();
            int y = (int) event.getY();
            int cx = x - getWidth() / 2;
            int cy = y - getHeight() / 2;
            double d = Math.sqrt(cx * cx + cy * cy);    //calculate the hypotenuse
            // A touch inside the wheel sets hue and saturation. A touch on the right half at or
            // beyond the inner ring sets value, with no outer limit. Other touches are consumed
            // without change.
            if (d <= wheelRadius) {
                // atan2 gives -180 to 180 degrees, so hue lands in 0 to 360.
                hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                hsv[1] = Math.max(0f,Math.min(1f, (float) (d / wheelRadius)));
            } else if (x >= getWidth() / 2 && d >= ringInnerRadius) {
                hsv[2] = (float) Math.max(0.0,Math.min(1.0, (Math.atan2(cy, cx) / Math.PI + 0.5))); //because the color value of the triangle has to be between 0 and 1
            } else {
                return true;
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

   /**
    * Sets the selected color from an integer. To get an integer value that is a
    * preselected color you can use {@link Color Color}, for example Color.BLUE. 
    * Alternatively you can use the compute method as Color.rgb(12, 193, 154). 
    * @param color
    */
    public void setColor(int color){
    	// Writes into hsv in place, then redraws with it.
    	Color.colorToHSV(color, hsv);
    	invalidate();
    }
}
