/*
 * Draws a horizontal progress bar: a coloured reached segment from the left padding to the current
 * position, a light unreached segment up to the right padding, and a two-circle thumb on the
 * boundary. The setters only store values and invalidate. Each onDraw recomputes the rectangles
 * and the thumb centre from the current size, padding and progress ratio, so a resize needs no
 * extra update.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obmenia.sdk.utils.RUtils;

public class LoadingProgress extends View {
    private int mMaxProgress = 100;
    private int mCurrentProgress = 0;

    private Paint mInnerThumbPaint;
    private Paint mReachedBarPaint;
    private Paint mOutsideThumbPaint;
    private Paint mUnreachedBarPaint;

    private final int mOutsideThumbColor = Color.rgb(255, 255, 255);
    private final int mInnerThumbColor;
    private final int mReachedBarColor;
    private final int mUnreachedBarColor = Color.rgb(238, 236, 231);

    /**
     * Field initialisers run after View's constructor, so getResources is already usable here; at
     * density 2 this gives 4*2+0.5 = 8.5 px.
     */
    private float default_bar_height = dp2px(4);
    private float mThumbWidth;
    private float mBarHeight;

    private float mThumbX;
    private float mThumbY;

    private RectF mUnreachedRectF = new RectF(0, 0, 0, 0);
    private RectF mReachedRectF = new RectF(0, 0, 0, 0);


    public LoadingProgress(Context context) {
        this(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int color = context.getResources().getColor(RUtils.addRInfo(context, "color", "buer_primary"));
        // A colour value of 0 falls back to the fixed rgb value; the inner thumb shares the
        // reached-bar colour.
        mReachedBarColor = color == 0 ? Color.rgb(255, 203, 26) : color;
        mInnerThumbColor = mReachedBarColor;

        // Thumb radius is 1.618 times the bar height, so 8.5 px gives about 13.75 px; the inner
        // circle uses 0.718 of that radius.
        mThumbWidth = default_bar_height * 1.618f;
        mBarHeight = default_bar_height;

        // At density 2 the 8 dp padding becomes (int)16.5 = 16 px on every side.
        int padding = (int) dp2px(8);
        setPadding(padding, padding, padding, padding);
        setProgressAndMax(0, mMaxProgress);
        initializePainters();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (int) mBarHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec, true), measure(heightMeasureSpec, false));
    }

    /**
     * EXACTLY takes the given size. Otherwise the suggested minimum plus padding is used, and
     * under AT_MOST the width takes the larger of that and the limit, so the bar fills the space.
     * The height takes the smaller, for example 8 + 16 + 16 = 40 px at density 2.
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculateDrawArea();

        canvas.drawRect(mReachedRectF, mReachedBarPaint);
        canvas.drawRect(mUnreachedRectF, mUnreachedBarPaint);

        canvas.drawCircle(mThumbX, mThumbY, mThumbWidth, mOutsideThumbPaint);
        canvas.drawCircle(mThumbX, mThumbY, mThumbWidth * 0.718f, mInnerThumbPaint);
    }

    private void initializePainters() {

        mInnerThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerThumbPaint.setColor(mInnerThumbColor);

        mOutsideThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutsideThumbPaint.setColor(mOutsideThumbColor);

        mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReachedBarPaint.setColor(mReachedBarColor);

        mUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnreachedBarPaint.setColor(mUnreachedBarColor);

    }

    private void calculateDrawArea() {
        mReachedRectF.left = getPaddingLeft();
        mReachedRectF.top = (float) getHeight() / 2 - mBarHeight / 2;
        // Scales the content width by progress/max: a 300 px view with 16 px padding has 268 px,
        // so 50 of 100 puts the edge at 134 + 16 = 150.
        mReachedRectF.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
        mReachedRectF.bottom = (float) getHeight() / 2 + mBarHeight / 2;

        mUnreachedRectF.left = mReachedRectF.right;
        mUnreachedRectF.right = getWidth() - getPaddingRight();
        mUnreachedRectF.top = (float) getHeight() / 2 + -mBarHeight / 2;
        mUnreachedRectF.bottom = (float) getHeight() / 2 + mBarHeight / 2;

        mThumbX = mReachedRectF.right;
        // The thumb centre is the reached segment's right edge at the bar's vertical midpoint.
        mThumbY = (mReachedRectF.top - mReachedRectF.bottom) / 2 + mReachedRectF.bottom;
    }

    public int getProgress() {
        return mCurrentProgress;
    }

    public int getMax() {
        return mMaxProgress;
    }

    /**
     * Non-positive values are ignored, and the current progress is not adjusted to the new max.
     */
    public void setMax(int max) {
        if (max > 0) {
            mMaxProgress = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        if (progress <= getMax() && progress >= 0) {
            mCurrentProgress = progress;
            invalidate();
        }
    }

    public void setProgressAndMax(final int progress, final int max) {
        // Progress is checked against the max in force before this call, so with max 100 the call
        // (150, 200) sets the max to 200 and leaves progress unchanged.
        if (progress <= getMax() && progress >= 0) {
            mCurrentProgress = progress;
        }
        if (max > 0) {
            mMaxProgress = max;
        }
        invalidate();
    }

    public float dp2px(final float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }
}
