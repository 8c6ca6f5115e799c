/*
 * An ImageView that clips all of its image drawing to a rounded rectangle covering the whole view,
 * with a 15-pixel corner radius on both axes.
 */
package com.obmenia.sdk.defineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends ImageView {
    private Paint paint = new Paint();
    public RoundCornerImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Path clippath=new Path();
        int width=this.getWidth();             //表示宽度
        int height=this.getHeight();           //表示高度
        // The rectangle is rebuilt from the current size on every draw, so the clip follows
        // resizing. The radius is raw pixels, not density-scaled, so corners look smaller on
        // denser screens.
        clippath.addRoundRect(new RectF(0, 0, width, height),
                15.0f, 15.0f, Path.Direction.CW);
        canvas.clipPath(clippath);
        // The clip must be set before super.onDraw so the image content is cut. The background is
        // painted by View.draw before onDraw, so it is not clipped.
        super.onDraw(canvas);
    }
}
