/*
 * Shows the user's gift bag list and lets them claim a code for a gift. onCreateView inflates the
 * layout once and keeps it, then setupViews builds an adapter whose rows show each gift with a
 * claim button, opens a detail dialog on row taps, and requests the list from the server. A claim
 * posts the gift's id; on success it reloads the list, posts the claimed gift on the default
 * EventBus and shows the returned code in a dialog. Both requests show a progress dialog on the
 * attached activity, so onAttach must have run before setupViews.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ItemHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftCodeJBean;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

/**
 * 我的礼包列表Fragemnt
 *
 */
public class GiftBagFragment extends Fragment {
    /**
     * Inflated once and reused when the view is recreated; onCreateView runs setupViews on it
     * again each time.
     */
    private View contentView;
    private ListView listView;
    private CommonAdapter<GiftDatas> adapter;
    /**
     * The attached activity, set in onAttach; the requests cast it to Activity for their progress
     * dialog.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the inflated view is kept, each later onCreateView call rebuilds the adapter on
        // the same views and sends a fresh list request.
        if (contentView == null) {
            contentView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_gift_bag"), null);
        }
        setupViews();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }


    private void setupViews() {
        listView = (ListView) contentView.findViewById(RUtils.addRInfo("id", "buer_lv_gift_bag"));
        if (listView != null) {
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }
        // Rows use the item layout; convert forwards each GiftDatas the adapter received from
        // loadGiftList to bindItem.
        adapter = new CommonAdapter<GiftDatas>(context, RUtils.addRInfo("layout", "buer_item_gift_bag")) {
            @Override
            public void convert(ItemHolder holder, GiftDatas item, int position, View convertView) {
                bindItem(holder, item, position, convertView);
            }

            public void bindItem(ItemHolder holder, final GiftDatas giftData, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), giftData.getName());
                holder.setText(RUtils.addRInfo("id", "buer_main_text_content"), giftData.getContent());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_deadline"), "截止日期:" + giftData.getE_date());
                // Button state is chosen in order. A gift already claimed (had == 1) shows claimed
                // and is disabled even if stock remains. Otherwise a total of 0 shows all gone and
                // is disabled, and anything else shows claim and is enabled. For example, had 0
                // with total 0 gives all gone.
                if (giftData.getHad() == 1) {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领取");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), false);
                } else if (giftData.getTotal() == 0) {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领完");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), false);
                } else {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "领取");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), true);
                }
                // A new listener is set on every bind, so a click claims the gift currently bound
                // to that row and not one from a recycled view.
                holder.setOnClickListener(RUtils.addRInfo("id", "buer_btn_getgift"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogReporter.getInstance().report("430");
                        claimGift(giftData);
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogReporter.getInstance().report("420");
                // Reads the item back from the list's adapter by position and hands the GiftDatas
                // to the detail dialog.
                GiftDatas giftDatas = (GiftDatas) parent.getAdapter().getItem(position);
                GiftContentDialog dialog = new GiftContentDialog(giftDatas);
                dialog.show(getFragmentManager(), "giftContentDialog");
            }
        });
        // Initial fetch; it must come after the adapter exists because the success callback fills
        // that adapter.
        loadGiftList(true);
    }

    /**
     * Requests a code for one gift, sending its getHd() value as giftbag_id.
     */
    private void claimGift(final GiftDatas giftDatas) {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_gamecode")
                .addParams("giftbag_id", giftDatas.getHd()+"")
                .isShowprogressDia((Activity)context, true, "正在加载...")
                .build()
                .execute(new CallBackAdapter<GiftCodeJBean>(GiftCodeJBean.class) {
                    @Override
                    protected void onNext(GiftCodeJBean giftCodeJBean) {
                        // Reloads the list so the claimed row's button state comes from the
                        // server.
                        loadGiftList(false);
                        Log.i("giftDatas", giftCodeJBean.getInfo().getCode());
                        // Posts the claimed GiftDatas itself as the event, so subscribers to that
                        // type receive it.
                        EventBus.getDefault().post(giftDatas);
                        GetGiftCodeDialog getGiftCodeDialog = new GetGiftCodeDialog(giftCodeJBean.getInfo().getCode());
                        getGiftCodeDialog.show(getFragmentManager(), "getGiftCodeDialog");
                    }

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        // Keeps the base class error handling, then shows the server's message in
                        // a short toast.
                        super.onError(ret, msg, requestId);
                        ToastUtils.toastShow(context, msg);
                    }
                });
    }


    /***静默请求登录接口***/
    private void loadLoginConfig() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("loginInitConfig")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername()).build()
                .execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
                    @Override
                    protected void onNext(LoginIntConfig loginIntConfig) {
                    }
                });
    }

    /**
     * 获取用戶礼包列表
     */
    private void loadGiftList(boolean isFirstIn) {

        // Fetches the whole list with no parameter besides the action. The reply replaces the
        // adapter's data, and every row is bound again.
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("gamecode")
                .isShowprogressDia((Activity)context, true, "正在加载...")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean giftFragmentJBean) {
                        adapter.setDatas(giftFragmentJBean.getData());
                    }

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        super.onError(ret, msg, requestId);
                        // Unlike claim errors, list errors use the long toast.
                        ToastUtils.toastLongShow(context, msg);
                    }
                });
    }
}
