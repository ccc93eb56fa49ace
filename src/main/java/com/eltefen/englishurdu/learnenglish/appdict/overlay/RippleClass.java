/*
 * Draws a ripple of growing, fading circles behind its children while an endless animation runs.
 * startRippleAnimation starts a linear ValueAnimator whose value, from 0 to 1 over each 3-second
 * cycle, is stored in phase and triggers a redraw. onDraw turns that phase into one circle per
 * ripple. stopRippleAnimation cancels the animator and redraws once, and the running flag then
 * makes onDraw draw no circles.
 */
package com.eltefen.englishurdu.learnenglish.appdict.overlay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.eltefen.englishurdu.learnenglish.R;

/**
 * The ripple behind the floating button (id content in fab_overlay): circles that grow from the
 * centre and fade out while the animation runs.
 */
public class RippleClass extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;
    /**
     * One paint serves every circle; onDraw changes only its alpha for each circle.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    /**
     * Read by onDraw and by both start and stop, so a second start does not add a second animator
     * and a stop without a start does nothing.
     */
    private boolean animationRunning = false;

    public RippleClass(Context context) {
        super(context);
        init();
    }

    public RippleClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A layout draws nothing of its own unless this is cleared.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        // setColor also sets the paint's alpha, but onDraw replaces it for each circle, so only
        // the colour's RGB is used.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    public void startRippleAnimation() {
        if (animationRunning)
            return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each animation frame stores the new phase and asks for a redraw; the circles come only
        // from onDraw.
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animationRunning = true;
        animator.start();
    }

    public void stopRippleAnimation() {
        if (!animationRunning)
            return;
        animationRunning = false;
        animator.cancel();
        animator = null;
        // Without this redraw the last circles would stay on screen until something else redraws
        // the layout.
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animationRunning)
            return;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The shorter half-side, so the largest circle fits inside the view.
        float maxRadius = Math.min(centerX, centerY);
        // The circles start a third of a cycle apart; each grows to the edge as it fades.
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // For example, at phase 0.5 the three fractions are 0.5, about 0.833 and about 0.167,
            // which give alpha 127, 42 and 212 and radii of half, five sixths and one sixth of
            // maxRadius.
            float fraction = (phase + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(centerX, centerY, maxRadius * fraction, paint);
        }
    }
}
