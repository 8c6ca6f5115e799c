package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog that remembers the activity it was shown for, so that it is not cancelled on an
 * activity that is already finishing.
 */
public class BeDialog extends Dialog {
    private Object owner;

    public BeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void attach(Activity activity) {
        owner = activity;
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }
}
