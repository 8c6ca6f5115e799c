/*
 * Paints its drawable as a bitmap with rounded corners that covers the view. Each onDraw converts
 * the drawable to a bitmap and wraps it in a clamped BitmapShader scaled to cover the view. It
 * then fills a round rectangle of the view's size with that shader, using a 5 dp corner radius.
 */
package com.obmenia.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {
    private Paint mPaint;
    private Matrix mMatrix;
    private BitmapShader mBitmapShader;
    private int mBorderRadius = 10;

    private Context mContext;

    public RoundAngleImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public RoundAngleImageView(Context context) {
        this(context, null);
        mContext = context;
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        mBorderRadius = dip2px(5);
        Bitmap bmp = drawableToBitmap(getDrawable());
        mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // Takes the larger ratio so the bitmap covers the view. A 100x50 bitmap in a 200x200 view
        // gives scaleX 2 and scaleY 4, so it is drawn at 400x200. Scaling starts at the top-left,
        // so the overflow past the right edge is cut off.
        if (
                bmp.getWidth() != getWidth() ||
                        bmp.getHeight() != getHeight()
        ) {
            float scaleX = getWidth()
                    * 1.0f / bmp.getWidth();
            float scaleY = getHeight() * 1.0f
                    / bmp.getHeight();
            scale = Math.max(scaleX, scaleY);
        }
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mBitmapShader);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                mBorderRadius, mBorderRadius, mPaint);
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is rendered into a new ARGB_8888
     * bitmap of its intrinsic size, or of the view's size when the intrinsic size is not positive.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable
                .getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable
                .getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rounds by adding 0.5 before truncating, so 5 dp at density 2 gives 10 px.
     */
    public int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
