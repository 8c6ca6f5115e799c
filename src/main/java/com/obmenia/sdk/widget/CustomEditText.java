/*
 * An EditText whose end compound drawable is a clear icon shown only while it holds text. An up
 * touch inside the right padding clears the text and calls the OnDelListener. The other three
 * compound drawables are kept as they are.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obmenia.sdk.utils.RUtils;

/**
 * An input with a clear icon at its end while it holds text; tapping the icon empties it and
 * tells the OnDelListener.
 */
public class CustomEditText extends EditText {
    private Drawable clearDrawable;
    private OnDelListener mDelListener;

    public interface OnDelListener {
        void onDelete();
    }

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // If the drawable is absent, id is 0 and clearDrawable stays null, so no icon ever shows
        // and touches pass through.
        int id = RUtils.addRInfo(context, "drawable", "buer_edit_clear");
        if (id != 0) {
            clearDrawable = context.getResources().getDrawable(id);
            // setCompoundDrawables draws nothing without bounds, unlike its WithIntrinsicBounds
            // variant.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        showClear(false);
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Slots 0 to 3 are left, top, right, bottom; only the right one changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    public void setmDelListener(OnDelListener listener) {
        this.mDelListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is right of the text area: width 600 with total right padding 80 accepts x
        // above 520.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            if (mDelListener != null) {
                mDelListener.onDelete();
            }
            // Consuming the up event keeps the view's own touch handling from running for it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
