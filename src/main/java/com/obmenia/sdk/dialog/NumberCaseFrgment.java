/*
 * Lists the gift codes the user already holds in a ListView, loaded from the server's "gamecode"
 * action. The root view is inflated once and reused when the view is created again, and each
 * onCreateView builds a new adapter and fetches again. A GiftDatas event on the default EventBus
 * triggers another fetch, and tapping a row opens GetGiftCodeDialog with that row's code. The
 * first layout pass while the fragment is visible sends one LogReporter report.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ItemHolder;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NumberCaseFrgment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The hosting activity from onAttach, used to build the adapter.
     */
    private Context context;
    private ListView listView;
    protected CommonAdapter<GiftDatas> adapter;
    private View rootView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Kept across onCreateView calls; when reused it is first removed from its old parent,
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(RUtils.addRInfo("layout","buer_fragment_number_case"), null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initList();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }
    private void initList(){
        listView = (ListView) rootView.findViewById(RUtils.addRInfo("id","buer_lv_number_case"));
        // A new adapter is built on every view creation, so the list stays empty until the request
        // answers.
        adapter = new CommonAdapter<GiftDatas>(context, RUtils.addRInfo("layout","buer_item_number_case")) {
            @Override
            public void convert(ItemHolder holder, GiftDatas data, int position, View itemView) {
                bindItem(holder, data, position, itemView);
            }

            public void bindItem(ItemHolder holder, final GiftDatas datas, int position,
                    View itemView) {
                holder.setText(RUtils.addRInfo("id","buer_tv_gift_name"), datas.getName());
                holder.setText(RUtils.addRInfo("id","buer_tv_end_time"), datas.getE_date());
                holder.setText(RUtils.addRInfo("id","buer_tv_gift_content"), datas.getContent());
                holder.setText(RUtils.addRInfo("id","buer_tv_gift_code"), datas.getCode());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so position indexes the filtered list set in
                // loadGiftCodes.
                GiftDatas data = (GiftDatas) parent.getAdapter().getItem(position);
                new GetGiftCodeDialog(data.getCode()).show(getFragmentManager(),"getGiftCodeDialog");
            }
        });
        loadGiftCodes();
    }

    /**
     * EventBus main-thread handler; the event's content is ignored and the whole list is fetched
     * again.
     */
    public void onEventMainThread(GiftDatas giftDatas){
        loadGiftCodes();
    }
    private void loadGiftCodes(){

        HttpUtils.getInstance().postBASE_URL().addDo("gamecode").build().execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
            @Override
            protected void onNext(GiftFragmentJBean datas) {
                if (datas.getData() !=  null) {
                    // Walks backwards so that removing index i does not shift entries still to be
                    // checked; with had values [1,0,0], indexes 2 and then 1 are removed, leaving
                    // [1].
                    for (int i = datas.getData().size() - 1; i >= 0; i--) {
                        if (datas.getData().get(i).getHad() != 1) {
                            datas.getData().remove(i);
                        }
                    }
                    // When getData() is null, the adapter keeps its previous rows.
                    adapter.setDatas(datas.getData());
                }

            }
        });

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, which can run again for the same instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes before the fragment is visible are ignored and the listener stays
        // attached; the first visible pass reports and then removes it, so the report is sent once
        // per view creation.
        if (isVisible()) {
            LogReporter.getInstance().report("450");
            if (rootView != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
