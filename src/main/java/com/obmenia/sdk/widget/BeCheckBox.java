/*
 * CheckBox that applies the typeface from FontLoader in each of its three constructors, so it can
 * stand in for a plain CheckBox in code or XML.
 */
package com.obmenia.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.obmenia.sdk.utils.FontLoader;

@SuppressLint("AppCompatCustomView")
public class BeCheckBox extends CheckBox {
    public BeCheckBox(Context context) {
        super(context);
        setBeTypeface(context);
    }

    public BeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBeTypeface(context);
    }

    public BeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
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
