package com.obmenia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are one layout, filled by convert() for each item.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int itemLayoutId;
    private final List<T> datas = new ArrayList<>();

    public CommonAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    /** Shows these items instead of the ones before. */
    public void setDatas(List<T> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            convertView.setTag(new ItemHolder(convertView));
        }
        convert((ItemHolder) convertView.getTag(), getItem(position), position, convertView);
        return convertView;
    }

    public abstract void convert(ItemHolder holder, T item, int position, View convertView);
}
