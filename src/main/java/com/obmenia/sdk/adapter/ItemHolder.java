package com.obmenia.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row of a CommonAdapter: its view and the child views found in it, kept in the row's tag.
 */
public class ItemHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ItemHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** The holder of a reused row, or a new row of the layout. */
    public static ItemHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ItemHolder(context, parent, layoutId);
        }
        return (ItemHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /** colorResId is a colour resource. */
    public void setTextColor(int viewId, int colorResId) {
        TextView view = getView(viewId);
        view.setTextColor(convertView.getContext().getResources().getColor(colorResId));
    }

    public void setEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
