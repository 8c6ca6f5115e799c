/*
 * TextView that applies the typeface from FontLoader in each of its three constructors, whether or
 * not XML attributes are given, so it can stand in for a plain TextView.
 */
package com.obmenia.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obmenia.sdk.utils.FontLoader;

@SuppressLint("AppCompatCustomView")
public class BeTextView extends TextView {

    public BeTextView(Context context) {
        super(context);
        setBeTypeface(context);
    }

    public BeTextView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBeTypeface(context);
    }

    public BeTextView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBeTypeface(context);
    }

    /**
     * Runs after the superclass constructor; a null typeface leaves the default one in place.
     */
    private void setBeTypeface(Context context){
        Typeface typeface = FontLoader.loadTypeface(context);
        if (typeface!=null) setTypeface(typeface);
    }
}
