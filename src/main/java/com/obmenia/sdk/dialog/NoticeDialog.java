/*
 * Shows system notices in a dialog with two child fragments in one container, and a radio group
 * switches between new notices and history. onCreate registers with the default EventBus, adds or
 * recovers the children and requests notices from the server. The parsed NoticeBean is posted on
 * EventBus rather than handed to a fragment. A RedPointShowEvent received on the main thread sends
 * the same request again, onDestroy unregisters, and currentFragment records which child the radio
 * group last showed.
 */
package com.obmenia.sdk.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenia.connect.LoginManager;
import com.obmenia.demo.eventbus.RedPointShowEvent;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.dialog.fragment.NewMessageFragment;
import com.obmenia.sdk.dialog.fragment.NoticeListFragment;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * 系统通知页面
 */
public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private RadioButton newNoticeRadio;
    private RadioButton historyRadio;
    private ImageView closeView;
    private WebView webView;
    private TextView titleView;

    private NewMessageFragment newMessageFragment;
    private NoticeListFragment noticeListFragment;
    private Fragment currentFragment;

    private CommonAdapter adapter;

    private String url;

    @Override
    public String getLayoutId() {
        return "buer_dialog_notice";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before the children are set up, so the dialog can receive a RedPointShowEvent
        // from creation until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setupFragments(savedInstanceState);

    }

    private void setupFragments(Bundle savedState) {
        FragmentTransaction transaction = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            transaction = getChildFragmentManager().beginTransaction();
        // After a restore, the child fragment manager has already re-added both children, so they
        // are looked up by their tags rather than created twice.
        if (savedState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newMessageFragment = (NewMessageFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
                noticeListFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            }
        } else {
            newMessageFragment = new NewMessageFragment();
            noticeListFragment = new NoticeListFragment();
            // Both children go into the same container; only the hide and show calls in
            // onCheckedChanged decide which one is visible.
            transaction.add(RUtils.addRInfo("id", "buer_fl_notice"), newMessageFragment, "newMessageFragment");
            transaction.add(RUtils.addRInfo("id", "buer_fl_notice"), noticeListFragment, "noticeListFragment");
        }
        transaction.commit();
        loadNotices();
    }


    /**
     * 查询公告
     */
    private void loadNotices() {

        // Posts the "get_gg" action with type 1 and broadcasts the parsed bean on the default
        // EventBus.
        HttpUtils.getInstance().postBASE_URL().addDo("get_gg").addParams("type", "1").build().execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
            @Override
            protected void onNext(NoticeBean data) {
                EventBus.getDefault().post(data);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            transaction = getChildFragmentManager().beginTransaction();
        // Compares against the two button ids, so any other checked id leaves both fragments as
        // they are.
        if (checkedId == newNoticeRadio.getId()){
            LoginManager.isBuerChannel();
            transaction.hide(noticeListFragment);
            transaction.show(newMessageFragment);
            // commitAllowingStateLoss lets the switch go through even after state is saved, but a
            // switch made then is not kept across a restore.
            transaction.commitAllowingStateLoss();
            currentFragment = newMessageFragment;
        }else if (checkedId == historyRadio.getId()){
            LoginManager.isBuerChannel();
            transaction.hide(newMessageFragment);
            transaction.show(noticeListFragment);
            transaction.commitAllowingStateLoss();
            currentFragment = noticeListFragment;
        }
    }

    @Override
    public void initView(View view) {
        radioGroup = view.findViewById(RUtils.addRInfo("id", "buer_rg_notice"));
        newNoticeRadio = view.findViewById(RUtils.addRInfo("id", "buer_rb_new_notice"));
        historyRadio = view.findViewById(RUtils.addRInfo("id", "buer_rb_select_history"));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so if this changes the check state, onCheckedChanged
        // runs and hides the history list.
        newNoticeRadio.setChecked(true);



        closeView = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeView.setOnClickListener(this);

        titleView = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        LoginManager.isBuerChannel();
    }


    @Override
    public void onClick(View view) {
        if (closeView ==  view){
            dismiss();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * EventBus finds this by its method name and calls it on the main thread; it only requests the
     * notices again.
     */
    public void onEventMainThread(RedPointShowEvent event) {
        loadNotices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
