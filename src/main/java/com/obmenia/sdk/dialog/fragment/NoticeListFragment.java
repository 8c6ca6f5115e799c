/*
 * Lists every notice of the latest NoticeBean posted on the default EventBus through a
 * CommonAdapter, one row per entry with its title, time and content. The adapter is built and the
 * fragment registered in onCreate, before any view exists. An event that arrives early still fills
 * the adapter, and the list shows it once attached.
 */
package com.obmenia.sdk.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ItemHolder;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.utils.RUtils;

import de.greenrobot.event.EventBus;

/**
 * The notice dialog's history tab: every notice of the NoticeBean it posts, one row each.
 */
public class NoticeListFragment extends Fragment {
    private CommonAdapter<NoticeBean.DataBean> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommonAdapter<NoticeBean.DataBean>(getActivity(), RUtils.addRInfo("layout", "buer_item_notice")) {
            @Override
            public void convert(ItemHolder holder, NoticeBean.DataBean item, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_notice_title"), item.getTitle());
                holder.setText(RUtils.addRInfo("id", "buer_tv_notice_time"), item.getTime());
                holder.setText(RUtils.addRInfo("id", "buer_tv_notice_content"), item.getContent());
            }
        };
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_notice_list"), container, false);
        ListView listView = (ListView) contentView.findViewById(RUtils.addRInfo("id", "buer_lv_notice"));
        // The empty view appears while the adapter has no rows. That includes the time before any
        // event and after a bean with null data, which setDatas turns into an empty list.
        listView.setEmptyView(contentView.findViewById(RUtils.addRInfo("id", "buer_tv_notice_empty")));
        listView.setAdapter(adapter);
        return contentView;
    }

    public void onEventMainThread(NoticeBean bean) {
        // Each event replaces the whole list rather than adding to it.
        adapter.setDatas(bean.getData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
