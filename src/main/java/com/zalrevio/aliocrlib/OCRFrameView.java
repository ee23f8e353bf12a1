/*
 * Overlays a framing guide on the view: it dims everything outside a centered rectangle. In normal
 * mode it draws corner brackets and a centered hint over that rectangle; in scan mode it draws a
 * border and a translucent band that sweeps across it. onMeasure sets the rectangle and the
 * sweep's starting x. switchScan and switchNormal flip isScan and start or cancel an endlessly
 * repeating ValueAnimator, whose updates reach onAnimationUpdate. That method stores each animated
 * x in scanOffset and requests a redraw.
 */
package com.zalrevio.aliocrlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

class OCRFrameView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String HINT_TEXT = "请将名片正面置于此区域";
    private static final int SHADE_COLOR = Color.parseColor("#80000000");
    private static final int FRAME_COLOR = Color.parseColor("#FF00FF00");
    private static final int HINT_TEXT_COLOR = Color.parseColor("#CCFFFFFF");
    private static final int SCAN_COLOR = Color.parseColor("#AAFFFFFF");
    private static final int SCAN_SHADE_COLOR = Color.parseColor("#AA000000");

    /**
     * Inner rectangle in view pixels; onMeasure rewrites its fields in place rather than replacing
     * it, so a Rect obtained from getRegion reflects later layouts.
     */
    private Rect region;
    private float frameWidth, frameLength;
    private Paint framePaint;
    private TextPaint textPaint;
    private Paint scanPaint;
    private boolean isScan;
    /**
     * Left x of the scan band, which always extends to region.right.
     */
    private int scanOffset;
    /**
     * Created on the first switchScan and reused afterwards; it is nulled only on detach.
     */
    private ValueAnimator scanAnim;
    private float scanBorderWidth;
    private Paint scanBorderPaint;

    public OCRFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        region = new Rect();
        init(context, attrs);
    }

    public OCRFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        region = new Rect();
        init(context, attrs);
    }

    public OCRFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        region = new Rect();
        init(context, attrs);
    }

    /**
     * Converts dp and sp sizes to pixels with the display metrics, so 2 dp at density 3 gives 6 px
     * strokes; attrs is not read here.
     */
    private void init(Context context, AttributeSet attrs){
        frameWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        frameLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        scanBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(FRAME_COLOR);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(frameWidth);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(HINT_TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanPaint.setColor(SCAN_COLOR);

        scanBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanBorderPaint.setColor(Color.WHITE);
        scanBorderPaint.setStyle(Paint.Style.STROKE);
        scanBorderPaint.setStrokeWidth(scanBorderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insets each side by a fifth: a 1000x1500 view gives left 200, top 300, right 800, bottom
        // 1200, leaving the middle three fifths.
        region.left = getMeasuredWidth() / 5;
        region.top = getMeasuredHeight() / 5;
        region.right = getMeasuredWidth() - region.left;
        region.bottom = getMeasuredHeight() - region.top;
        // Puts the band at the left edge so it covers the whole region until the animator moves
        // it.
        scanOffset = region.left;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator is built with ofInt, so the value is an Integer; postInvalidate lets the
        // redraw be requested from any thread.
        scanOffset = (int) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if(scanAnim != null){
            // Cancelling before dropping the reference stops further updates reaching the detached
            // view; a later switchScan builds a fresh animator.
            scanAnim.cancel();
            scanAnim = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawShade(canvas);
        if(!isScan){
            drawFrame(canvas);
            drawText(canvas);
        }
        else{
            drawScan(canvas);
        }
    }

    private void drawShade(Canvas canvas){
        canvas.save();
        // DIFFERENCE excludes the region so only its surroundings are shaded; save and restore
        // keep this clip from limiting the later drawing.
        canvas.clipRect(region, Region.Op.DIFFERENCE);
        canvas.drawColor(isScan ? SCAN_SHADE_COLOR : SHADE_COLOR);
        canvas.restore();
    }

    // Draws the four corner brackets: top-left/bottom-right, then bottom-left/top-right by rotating 180 degrees.
    private void drawFrame(Canvas canvas) {
        Path path = new Path();

        path.reset();
        // Starting the horizontal arm half a stroke further out covers the outer corner of the
        // vertical arm's stroke, giving a square corner.
        path.moveTo(region.left - frameWidth / 2, region.top);
        path.lineTo(region.left + frameLength, region.top);
        path.moveTo(region.left, region.top - frameWidth / 2);
        path.lineTo(region.left, region.top + frameLength);

        canvas.save();
        for (int i = 0; i < 2; i++) {
            canvas.drawPath(path, framePaint);
            // Rotating 180 degrees about the center maps the top-left bracket onto the
            // bottom-right; with left 200, right 800 and center 500, x 200 lands on 800.
            canvas.rotate(180, region.centerX(), region.centerY());
        }
        canvas.restore();

        path.reset();
        path.moveTo(region.left - frameWidth / 2, region.bottom);
        path.lineTo(region.left + frameLength, region.bottom);
        path.moveTo(region.left, region.bottom - frameWidth / 2);
        // This vertical arm runs upward from the bottom edge, so this bracket sits bottom-left and
        // its rotation gives top-right.
        path.lineTo(region.left, region.bottom - frameLength);

        canvas.save();
        for (int i = 0; i < 2; i++) {
            canvas.drawPath(path, framePaint);
            canvas.rotate(180, region.centerX(), region.centerY());
        }
        canvas.restore();
    }

    private void drawText(Canvas canvas){
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the text box is vertically centered: with top -12 and bottom 4,
        // offset is 16/2 - 4 = 4, and the box spans centerY-8 to centerY+8.
        float offset = (fm.bottom - fm.top) / 2 - fm.bottom;
        canvas.drawText(HINT_TEXT, region.centerX(), region.centerY() + offset, textPaint);
    }

    private void drawScan(Canvas canvas){
        // The stroke is centered on the rectangle's edges, so growing the rectangle by half a
        // stroke puts the stroke's inner edge on the region edge.
        canvas.drawRect(region.left - scanBorderWidth / 2, region.top - scanBorderWidth / 2, region.right + scanBorderWidth / 2, region.bottom + scanBorderWidth / 2, scanBorderPaint);
        // As scanOffset climbs from region.left to region.right, the band shrinks to zero width;
        // each repeat starts it again from full width.
        canvas.drawRect(scanOffset, region.top, region.right, region.bottom, scanPaint);
    }

    /**
     * An unparseable color string is logged and the previous color kept; nothing is invalidated,
     * so a change shows on the next draw.
     */
    public void setFrameColor(String color){
        try {
            framePaint.setColor(Color.parseColor(color));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Rect getRegion() {
        return region;
    }

    public void switchNormal(){
        isScan = false;
        // The animator is kept after cancelling so switchScan can restart it.
        if(scanAnim != null){
            scanAnim.cancel();
        }
        invalidate();
    }

    public void switchScan(){
        isScan = true;
        if(scanAnim == null){
            // The sweep range is taken from region once, when the animator is created; each sweep
            // lasts 1500 ms and eases in and out.
            scanAnim = ValueAnimator.ofInt(region.left, region.right);
            scanAnim.setDuration(1500);
            scanAnim.setRepeatCount(ValueAnimator.INFINITE);
            scanAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scanAnim.addUpdateListener(this);
        }
        scanAnim.start();
        invalidate();
    }

    public boolean isScan() {
        return isScan;
    }
}
