/*
 * Draws a movable, resizable crop frame over a dimmed surround and reports the framed area through
 * croppedView(). The four entries of points hold the frame's top-left, top-right, bottom-left and
 * bottom-right corners, and every change rewrites shared coordinates so they stay a rectangle. On
 * ACTION_DOWN, getCorners picks a touch zone from nine hit rectangles and records the starting
 * coordinates. On ACTION_MOVE, the gesture offset is applied from those starting values. After
 * every change to points, setCorners must rebuild the hit rectangles before invalidate() redraws,
 * or later touches would be tested against the old frame.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;

public class IconCropView extends View {

    private int cornerColor;
    private int edgeColor;
    private int outsideColor;
    private Paint paint;
    private Paint focusPaint;

    /**
     * Corners in the order top-left, top-right, bottom-left, bottom-right; index 0 and 3 alone
     * define the frame when drawing and cropping.
     */
    private Point [] points;
    /**
     * Snapshot of points taken when a whole-frame drag starts, so each move is computed from the
     * touch-down position rather than accumulated.
     */
    private Point [] cornerPoints;
    private int maxWidth = 0;
    private int maxHeight = 0;
    /**
     * Smallest frame size that handle drags allow, as fractions of the maximum area set in init.
     */
    private int minWidth;
    private int minHeight;

    private int defWidth;
    private int defHeight;
    private int halfCorner;

    private Rect container;
    private Rect corner0;
    private Rect corner1;
    private Rect corner3;
    private Rect corner6;
    private Rect corner8;
    private Rect corner2;
    private Rect corner4;
    private Rect corner5;
    private Rect corner7;

    /**
     * Used three ways: half the side of each corner hit square, the inset of the inner drag zone,
     * and the length of each drawn corner bracket stroke.
     */
    private int touchOffset = 25;

    private static final String TAG = "IconCropView";

    private Point start;
    private Point offset;

    /**
     * Zone chosen by the last ACTION_DOWN: 0 inner area, 1 top-left, 2 top edge, 3 top-right, 4
     * left edge, 5 right edge, 6 bottom-left, 7 bottom edge, 8 bottom-right, -1 none, which
     * matches no move branch.
     */
    private int corner = 5;
    private boolean initialized = false;
    /**
     * Set once a whole-frame drag starts and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean isMoving = false;
    /**
     * Coordinates of the dragged handle at touch-down; each move adds the total gesture offset to
     * them.
     */
    int initX = 0;
    int initY = 0;

    /**
     * Subtracted from raw touch Y so that touches line up with the frame's coordinates.
     */
    private int statusBarOffset  = 0;
    Context context;

    public IconCropView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public IconCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public IconCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    public IconCropView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(attrs);
    }

    int width = 0;
    int height = 0;
    private void init(AttributeSet attrs) {
        paint = new Paint();
        focusPaint = new Paint();

        start = new Point();
        offset = new Point();

        // The stored screenWidth/screenHeight preferences take priority, with the current display
        // size as the fallback; every bound below derives from maxWidth and maxHeight.
        width = Resources.getSystem().getDisplayMetrics().widthPixels;
        height = Resources.getSystem().getDisplayMetrics().heightPixels;
        maxWidth = PreferenceHelper.getInstance().getInt(context, "screenWidth", width );
        maxHeight = PreferenceHelper.getInstance().getInt(context, "screenHeight", height) ;


        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.IconCropView, 0, 0);

        // Default frame is 60% of the width by 15% of the height unless the layout sets the
        // attributes, e.g. a width of 1080 gives 648 and a height of 2340 gives 351.
        defWidth = a.getDimensionPixelSize(R.styleable.IconCropView_cropDefaultWidth, (int) (maxWidth * 0.6));
        defHeight = a.getDimensionPixelSize(R.styleable.IconCropView_cropDefaultHeight, (int) (maxHeight * 0.15));

        // With 1080 by 2340, handle drags cannot shrink the frame below 432 by 117.
        minWidth = (int) (maxWidth * 0.4);
        minHeight = (int) (maxHeight * 0.05);


        // Zero here, so every +halfCorner in drawing, moving and cropping currently adds nothing.
        halfCorner = 0;
        cornerColor = a.getColor(R.styleable.IconCropView_cropCornerColor, Color.BLACK);
        edgeColor = a.getColor(R.styleable.IconCropView_cropEdgeColor, Color.WHITE);
        outsideColor = a.getColor(R.styleable.IconCropView_cropOutsideColor, Color.parseColor("#88000000"));

        points = new Point[4];
        points[0] = new Point();
        points[1] = new Point();
        points[2] = new Point();
        points[3] = new Point();

        cornerPoints = new Point[4];
        cornerPoints[0] = new Point();
        cornerPoints[1] = new Point();
        cornerPoints[2] = new Point();
        cornerPoints[3] = new Point();


        container = new Rect(0,0, maxWidth, maxHeight);

        // Centers the frame horizontally and puts its top at a quarter of the height; with the
        // numbers above, x runs 216 to 864 and y runs 585 to 936.
        points[0].x = (maxWidth/2 - defWidth/2);
        points[0].y = (maxHeight/4);

        points[1].x = (points[0].x + defWidth);
        points[1].y = (points[0].y);

        points[2].x = (points[0].x);
        points[2].y = (points[0].y + defHeight) ;

        points[3].x = (points[0].x + defWidth);
        points[3].y = (points[0].y + defHeight);

        // Hit zones are derived from points, so they must be built before any touch is tested.
        setCorners();
        a.recycle();
        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw only after initialization
        if (initialized) {

            paint.setAntiAlias(true);


            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(edgeColor);
            paint.setStrokeWidth(2);


           // Frame outline, drawn from the top-left corner to the bottom-right corner.
           canvas.drawRect(points[0].x + halfCorner,
                    points[0].y + halfCorner,
                    points[3].x + halfCorner,
                    points[3].y + halfCorner, paint);


            // The four fills below cover everything outside the frame: full-width bands above and
            // below it, and side strips only between its top and bottom, so no area is dimmed
            // twice.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(outsideColor);

            //top rect
            canvas.drawRect(0,
                    0,
                    maxWidth,
                    points[0].y + halfCorner, paint);

           //left rect
            canvas.drawRect(0,
                    points[0].y + halfCorner,
                    points[0].x + halfCorner,
                    points[2].y + halfCorner, paint);

            //right rect
            canvas.drawRect(points[1].x + halfCorner,
                    points[1].y + halfCorner,
                    maxWidth,
                    points[3].y + halfCorner, paint);

            //bottom rect
            canvas.drawRect(0,
                    points[2].y + halfCorner,
                    maxWidth,
                    maxHeight, paint);



            focusPaint.setStyle(Paint.Style.STROKE);
            focusPaint.setStrokeJoin(Paint.Join.ROUND);
            focusPaint.setColor(cornerColor);
            focusPaint.setStrokeWidth(7);


            // Each corner gets an L-shaped bracket whose arms run touchOffset pixels inward; the
            // 2-pixel overshoot past the corner closes the join of the 7-pixel-wide strokes.
            canvas.drawLine(points[0].x-2, points[0].y, points[0].x + touchOffset, points[0].y, focusPaint);
            canvas.drawLine(points[0].x, points[0].y-2, points[0].x, points[0].y + touchOffset, focusPaint);

            canvas.drawLine(points[1].x-touchOffset, points[1].y, points[1].x + 2, points[1].y, focusPaint);
            canvas.drawLine(points[1].x, points[1].y-2, points[1].x, points[1].y + touchOffset, focusPaint);

            canvas.drawLine(points[2].x-2, points[2].y, points[2].x + touchOffset, points[2].y, focusPaint);
            canvas.drawLine(points[2].x, points[2].y-touchOffset, points[2].x, points[2].y + 2, focusPaint);

            canvas.drawLine(points[3].x-touchOffset, points[3].y, points[3].x + 2, points[3].y, focusPaint);
            canvas.drawLine(points[3].x, points[3].y-touchOffset, points[3].x, points[3].y + 2, focusPaint);


            // Short 32-pixel ticks (midpoint ±16) mark the edge-handle positions on the top and
            // bottom edges; the next two lines do the same for the left and right edges.
            canvas.drawLine(points[0].x + (points[1].x-points[0].x)/2 -16, points[0].y,
                    points[0].x + (points[1].x-points[0].x)/2 + 16, points[0].y, focusPaint);

            canvas.drawLine(points[0].x + (points[1].x-points[0].x)/2 -16, points[2].y,
                    points[0].x + (points[1].x-points[0].x)/2 + 16, points[2].y, focusPaint);


            canvas.drawLine(points[2].x, points[0].y + (points[2].y-points[0].y)/2 -16,
                    points[2].x, points[0].y + (points[2].y-points[0].y)/2 +16, focusPaint);

            canvas.drawLine(points[3].x, points[0].y + (points[2].y-points[0].y)/2 -16,
                    points[3].x, points[0].y + (points[2].y-points[0].y)/2 +16, focusPaint);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {

            // Touches use raw screen coordinates, so the frame positions are in screen space
            // shifted by statusBarOffset, not view-local space.
            case MotionEvent.ACTION_DOWN:
                start.x = (int)event.getRawX();
                start.y = (int)event.getRawY() - statusBarOffset;
                corner = getCorners(start.x, start.y);

                break;

            case MotionEvent.ACTION_MOVE:

                // Offset is measured from the touch-down point, not from the previous move event,
                // so each branch sets positions from values captured at ACTION_DOWN.
                offset.x = ((int) event.getRawX()) - start.x;
                offset.y = ((int) event.getRawY()) - statusBarOffset - start.y;



                // Once a whole-frame drag starts, isMoving keeps this branch active until the
                // finger lifts.
                if(corner == 0 || isMoving) {
                    isMoving = true;
                    moveCorners();
                    setCorners();
                    invalidate();

                }else if(corner == 1) {

                    // Top-left drag: x is capped so the width stays at least minWidth. With the
                    // right edge at 864 and minWidth 432, a +300 drag from 216 gives 516, which is
                    // cut to 432. The shared coordinates are then copied to the adjacent corners.
                    points[0].x = Math.min(initX + offset.x, points[1].x - minWidth);
                    points[0].y = Math.min(initY + offset.y, points[2].y - minHeight);

                    points[1].y = points[0].y;
                    points[2].x = points[0].x;

                    setCorners();
                    invalidate();

                }else if(corner == 2) {

                    // Edge handles change a single coordinate and copy it to the two corners on
                    // that edge.
                    points[0].y = Math.min(initY + offset.y, points[2].y - minHeight);
                    points[1].y = points[0].y;
                    setCorners();
                    invalidate();

                }else if(corner == 3) {

                    // Top-right drag: x is floored so the width stays at least minWidth, and y is
                    // capped as for the top-left corner.
                    points[1].x = Math.max(initX + offset.x, points[0].x + minWidth);
                    points[1].y = Math.min(initY + offset.y, points[2].y - minHeight);

                    points[0].y = points[1].y;
                    points[3].x = points[1].x;

                    setCorners();
                    invalidate();

                }else if(corner == 4) {

                    points[0].x = Math.min(initX + offset.x, points[1].x - minWidth);
                    points[2].x = points[0].x;
                    setCorners();
                    invalidate();

                }else if(corner == 5) {

                    points[1].x = Math.max(initX + offset.x, points[0].x + minWidth);
                    points[3].x = points[1].x;
                    setCorners();
                    invalidate();

                }else if(corner == 6) {

                    // Bottom-left drag: the left side is limited against the right edge and the
                    // bottom against the top, then copied to the bottom-right and top-left
                    // corners.
                    points[2].x = Math.min(initX + offset.x, points[1].x - minWidth);
                    points[2].y = Math.max(initY + offset.y, points[1].y + minHeight);

                    points[3].y = points[2].y;
                    points[0].x = points[2].x;

                    setCorners();
                    invalidate();

                }else if(corner == 7) {

                    points[2].y = Math.max(initY + offset.y, points[1].y + minHeight);
                    points[3].y = points[2].y;

                    setCorners();
                    invalidate();

                }else if(corner == 8) {

                    // Bottom-right drag: both coordinates are floored against the top-left corner
                    // so the frame keeps its minimum size.
                    points[3].x = Math.max(initX + offset.x, points[0].x + minWidth);
                    points[3].y = Math.max(initY + offset.y, points[0].y + minHeight);
                    points[2].y = points[3].y;
                    points[1].x = points[3].x;

                    setCorners();
                    invalidate();

                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // The corner zone is left as it is; the next ACTION_DOWN replaces it.
                isMoving = false;

                break;

        }

        // Returning true claims the gesture, so this view keeps receiving the move and up events
        // that follow the down event.
        return true;
    }

    // Returns 0 for the inner area (moves the whole frame), 1-8 for the edge/corner handles, -1 otherwise.
    private int getCorners(int x, int y) {

        // The inner zone is tested first and wins over the handles. Only it snapshots all four
        // points, because a whole-frame drag moves every corner.
        if(corner0.contains(x, y)) {
            for(int i = 0; i < points.length; i++) {
                cornerPoints[i].x = points[i].x;
                cornerPoints[i].y = points[i].y;
            }

            return 0;

        }else if(corner1.contains(x,y)) {
            initX = points[0].x;
            initY = points[0].y;
            return 1;

        }else if(corner2.contains(x,y)) {
            initY = points[0].y;
            return 2;

        }else if(corner3.contains(x,y)) {
            initX = points[1].x;
            initY = points[1].y;
            return 3;

        }else if(corner4.contains(x,y)) {
            initX = points[0].x;
            return 4;

        }else if(corner5.contains(x,y)) {
            initX = points[1].x;
            return 5;

        }else if(corner6.contains(x,y)) {
            initX = points[2].x;
            initY = points[2].y;
            return 6;

        }else if(corner7.contains(x,y)) {
            initY = points[2].y;
            return 7;

        }else if(corner8.contains(x,y)) {
            initX = points[3].x;
            initY = points[3].y;
            return 8;
        }

        // A touch outside every zone leaves corner at -1, so the following moves change nothing.
        return -1;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int hieghtMeasureSpec) {

        // Only the default measurement is used; drawing and clamping rely on maxWidth and
        // maxHeight, not on the measured size.
        super.onMeasure(widthMeasureSpec, hieghtMeasureSpec);
    }

    /**
     * Returns the frame clamped to 0..maxWidth and 0..maxHeight, in the same shifted screen
     * coordinates as the touches.
     */
    public Rect croppedView() {

        int left = Math.max(points[0].x+halfCorner, 0);
        int top = Math.max(points[0].y+halfCorner, 0);
        int right = Math.min(points[3].x + halfCorner, maxWidth);
        int bottom = Math.min(points[3].y+halfCorner, maxHeight);
        return new Rect(left, top, right, bottom);

    }


    /**
     * The four corner squares must be rebuilt before the edge zones, because getCorner2, 4, 5 and
     * 7 read their bounds from the fresh corner rectangles.
     */
    private void setCorners() {

        corner0 = getCorner0();
        corner1 = getCorner1();
        corner3 = getCorner3();
        corner6 = getCorner6();
        corner8 = getCorner8();

        corner2 = getCorner2();
        corner4 = getCorner4();
        corner5 = getCorner5();
        corner7 = getCorner7();


    }

    /**
     * Each coordinate of each point becomes its snapshot value plus the offset only if that keeps
     * the whole frame within 0..maxWidth and 0..maxHeight. Otherwise it keeps its last accepted
     * value, so a frame stops where it was instead of snapping to the border.
     */
    private void moveCorners() {

        for( int i = 0; i < points.length; i++) {

            switch (i) {

                case 0:
                    // For the left side the allowed x is 0 to maxWidth minus the frame width. With
                    // a width of 648 and maxWidth 1080 that is 0..432, so dragging from 216 by
                    // +300 to 516 is rejected.
                    points[i].x = ((cornerPoints[i].x + offset.x >= 0) &&
                            (cornerPoints[i].x + offset.x <= (maxWidth - (cornerPoints[1].x - cornerPoints[i].x)))) ?
                            cornerPoints[i].x + offset.x : points[i].x;

                    points[i].y = ((cornerPoints[i].y + offset.y >= 0) &&
                            (cornerPoints[i].y + offset.y <= (maxHeight - (cornerPoints[2].y - cornerPoints[i].y)))) ?
                            cornerPoints[i].y + offset.y : points[i].y;

                    break;

                case 1:

                    // For the right corners the lower bound is the frame width, which is the same
                    // test as the left edge staying at 0 or more, so both sides accept or reject
                    // together.
                    points[i].x = ((cornerPoints[i].x  + offset.x >= (cornerPoints[i].x - cornerPoints[0].x)) &&
                            (cornerPoints[i].x  + offset.x <= ( maxWidth - 2 * halfCorner))) ?
                            cornerPoints[i].x + offset.x : points[i].x;

                    points[i].y = ((cornerPoints[i].y + offset.y >= 0) &&
                            (cornerPoints[i].y + offset.y <= (maxHeight - (cornerPoints[2].y - cornerPoints[i].y)))) ?
                            cornerPoints[i].y + offset.y : points[i].y;

                    break;

                case 2:

                    points[i].x = ((cornerPoints[i].x + offset.x >= 0) &&
                            (cornerPoints[i].x + offset.x <= (maxWidth - (cornerPoints[1].x - cornerPoints[i].x)))) ?
                            cornerPoints[i].x + offset.x : points[i].x;

                    points[i].y = ((cornerPoints[i].y + offset.y >= (cornerPoints[2].y - cornerPoints[0].y)) &&
                            (cornerPoints[i].y + offset.y <= (maxHeight -2*halfCorner ) )) ?
                            cornerPoints[i].y + offset.y : points[i].y;

                    break;

                case 3:

                    points[i].x = ((cornerPoints[i].x + offset.x >= (cornerPoints[i].x - cornerPoints[0].x)) &&
                            (cornerPoints[i].x + offset.x <= (maxWidth - 2*halfCorner) ) ) ?
                            cornerPoints[i].x + offset.x : points[i].x;

                    points[i].y = ((cornerPoints[i].y + offset.y >= (cornerPoints[2].y - cornerPoints[0].y)) &&
                            (cornerPoints[i].y + offset.y <= (maxHeight -2*halfCorner) )) ?
                            cornerPoints[i].y + offset.y : points[i].y;

                    break;

            }

        }
    }

    /**
     * Adjusts later touch handling only; the frame is not repositioned.
     */
    public void setStatusBarOffset(int statusBarOffset) {
        this.statusBarOffset = statusBarOffset;
    }

    /**
     * The inner drag zone is the frame inset by touchOffset on every side, so it does not overlap
     * the corner squares.
     */
    private Rect getCorner0() {
        return new Rect(points[0].x + touchOffset,
                points[0].y + touchOffset,
                points[3].x - touchOffset,
                points[3].y - touchOffset);
    }

    private Rect getCorner1() {

        // Square of side 2×touchOffset centered on the corner and clipped to the maximum area; the
        // other three corner getters follow the same pattern.
        int left = Math.max(points[0].x-touchOffset, 0);
        int top = Math.max(points[0].y-touchOffset, 0);
        int right = Math.min(points[0].x+touchOffset, maxWidth);
        int bottom = Math.min(points[0].y+touchOffset, maxHeight);
        return new Rect(left, top, right, bottom);

    }

    private Rect getCorner3() {

        int left = Math.max(points[1].x-touchOffset, 0);
        int top = Math.max(points[1].y-touchOffset, 0);
        int right = Math.min(points[1].x+touchOffset, maxWidth);
        int bottom = Math.min(points[1].y+touchOffset, maxHeight);
        return new Rect(left, top, right, bottom);


    }

    private Rect getCorner6() {

        int left = Math.max(points[2].x-touchOffset, 0);
        int top = Math.max(points[2].y-touchOffset, 0);
        int right = Math.min(points[2].x+touchOffset, maxWidth);
        int bottom = Math.min(points[2].y+touchOffset, maxHeight);
        return new Rect(left, top, right, bottom);


    }

    private Rect getCorner8() {

        int left = Math.max(points[3].x-touchOffset, 0);
        int top = Math.max(points[3].y-touchOffset, 0);
        int right = Math.min(points[3].x+touchOffset, maxWidth);
        int bottom = Math.min(points[3].y+touchOffset, maxHeight);
        return new Rect(left, top, right, bottom);

    }

    /**
     * The top-edge zone spans the gap between the top-left and top-right squares, using their
     * vertical extent; getCorner7 does the same along the bottom.
     */
    private Rect getCorner2() {
        return new Rect(corner1.right,
                corner1.top,
                corner3.left,
                corner3.bottom);
    }

    private Rect getCorner7() {
        return new Rect(corner6.right,
                corner6.top,
                corner8.left,
                corner8.bottom);
    }

    /**
     * The left-edge zone runs from the bottom of the top-left square to the top of the bottom-left
     * square; getCorner5 mirrors this on the right.
     */
    private Rect getCorner4() {
        return new Rect(corner1.left,
                corner1.bottom,
                corner6.right,
                corner6.top);
    }

    private Rect getCorner5() {
        return new Rect(
                corner3.left,
                corner3.bottom,
                corner8.right,
                corner8.top);
    }

    /**
     * Each call subtracts again, so repeated calls shrink the area cumulatively. The container and
     * the default and minimum sizes from init keep their earlier values.
     */
    public void setMaxHeight(int offset) {
        maxHeight = maxHeight - offset;
    }
}
