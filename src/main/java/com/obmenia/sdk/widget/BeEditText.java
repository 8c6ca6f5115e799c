/*
 * EditText that applies the typeface from FontLoader in each of its three constructors, so it can
 * stand in for a plain EditText in code or XML.
 */
package com.obmenia.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obmenia.sdk.utils.FontLoader;

@SuppressLint("AppCompatCustomView")
public class BeEditText extends EditText {
    public BeEditText(Context context) {
        super(context);
        setBeTypeface(context);
    }

    public BeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBeTypeface(context);
    }

    public BeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
