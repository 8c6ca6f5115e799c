/*
 * Shows the order confirmation dialog for the pending order held by LoginManager: the price,
 * server, role and any discount passed in its arguments, with a WeChat or Alipay choice. A tap
 * goes to startPay, which checks that the app is installed and asks the server which pay op to
 * use, falling back to a web op on error. requestPay then fetches the pay data and opens
 * WebReActivity or the Alipay helper. Outcomes come back through onActivityResult or an EventBus
 * PayResultEvent, may trigger a delayed Payquery, and reach BeSdk.onPayResult before the dialog
 * dismisses. The static flags in Constants and BaseInfo.PayType carry state between these steps.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.LoginManager;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.AliPayHelper;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayDoPlatform;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayParamsResult;
import com.obmenia.sdk.model.PmdResult;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*支付弹窗相关*/
public class PayDialog extends BaseDialogFragment implements View.OnClickListener 
{
    private TextView notifyView; //公告内容
    private LinearLayout notifyLayout; //公告布局
    private LinearLayout scanCodeLayout; //扫码布局
    private LinearLayout paySelectLayout; //支付选择布局
    private LinearLayout paySelectContentLayout; //支付选择内容布局
    private TextView scanCodeView;  //扫码支付
    private ImageView notifyImage; //动画图片
    /**
     * Attached to notifyImage in initView but only started once the notice request succeeds.
     */
    private AnimationDrawable notifyAnimation; //动画
    private ImageView scanCodeImage; //二维码图片
    private ImageView closeButton; //关闭
    private TextView serviceNameView; //服务器名
    private TextView gameNameView; //游戏昵称
    private TextView priceView; //钱数
    private TextView gameHintView; //游戏提示
    private TextView priceDiscountView; //优惠信息
    private LinearLayout wxPayLayout; //线上支付-微信支付
    private LinearLayout zfbPayLayout; //线上支付-支付宝
    private LinearLayout roleInfoLayout; //角色信息
    private LinearLayout priceLayout; //钱数布局
    private LoadingDialog loadingDialog; //dialog
    private PayParams payParams; //订单参数
    private AliPayHelper payHelper; //支付宝官方支付

    /**
     * Bundle key under which show2 stores the discount bean and initView reads it back.
     */
    private static final String PAY_ORDER_RESULT_KEY = "payorderresult";

    @Override
    public String getLayoutId() {
        return "buer_dialog_pay"; //弹窗布局
    }

    @Override
    public void initView(View rootView) {
        // Static flag, cleared each time the dialog view is built.
        Constants.ISPAYCALLBACK = false;
        // Back reports a cancel with code 33 and dismisses, menu is swallowed, and other keys pass
        // through; returning true consumes the key so the dialog's default back handling does not
        // also run.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
                    Log.i("onkeydown");
                    BeSdk.getInstance().onPayResult(33, "pay cancel", payParams);

                    dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {

                    return true;
                } else {

                    return false;
                }
            }
        });

        // Needed for onEventMainThread to receive PayResultEvent; onDestroyView undoes this
        // registration.
        EventBus.getDefault().register(this); //注册EventBus

        // With the key listener above, the dialog closes only through the close button, the back
        // key or a pay outcome, and each of these reports a result first.
        getDialog().setCanceledOnTouchOutside(false); //触摸dialog外，不会消失
        loadOrderParams();
        notifyLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_notify"));
        TextView topTitleView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        topTitleView.setText("确认订单");
        notifyView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_notify"));
        scanCodeLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_saoma"));
        paySelectLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select"));
        paySelectContentLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select_content"));
        scanCodeView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_saoma"));
        notifyImage = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_iv_pay_notify"));
        scanCodeImage = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_iv_saoma"));
        // The animation is not started here; loadNotice starts it when the notice arrives.
        notifyAnimation = (AnimationDrawable) getResources().getDrawable(RUtils.addRInfo("drawable", "buer_pay_notify_anim"));
        //将动画图片添加到imageview中
        notifyImage.setImageDrawable(notifyAnimation);

        // The notice is requested only for a user whose username and session id are both
        // non-empty; otherwise the notice layout stays as inflated.
        if(BeSdk.getInstance().getUser() != null && !TextUtils.isEmpty((BeSdk.getInstance().getUser().getUsername())) && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getSessionId())) {
            loadNotice(); //加载公告
        }
        closeButton = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        roleInfoLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_roleinfo"));
        priceLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_price"));
        serviceNameView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_service_name"));
        serviceNameView.setOnClickListener(this);

        gameNameView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_game_name"));
        priceView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_price"));
        gameHintView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_game_hint"));
        priceDiscountView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_price_discount"));
        wxPayLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_wxpay"));
        wxPayLayout.setOnClickListener(this);
        zfbPayLayout = (LinearLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_ll_zfbpay"));
        zfbPayLayout.setOnClickListener(this);

        // payParams is used below without a null check, so an order must already be set in
        // LoginManager before the dialog opens.
        payParams = LoginManager.getInstance().getPayParams();

        // For a price of 6.0 this reads "金额：6.0元"; a discount below may replace it.
        priceView.setText("金额：" + payParams.getPrice() + "元");
        serviceNameView.setText("【" + payParams.getServerName() + "】- ");
        gameHintView.setText(payParams.getProductDesc());
        gameNameView.setText(payParams.getRoleName());
        LogReporter.getInstance().setPayParams(payParams); //设置所有订单参数信息
        //设置优惠信息
        if (priceDiscountView != null) {
            // When has_discount is 1, the label is shown and the price text becomes the discounted
            // amount exactly as sent, without the 金额 prefix; a null bean or any other value hides
            // the discount view.
            PayOrderResult.DiscountBean discountBean = (PayOrderResult.DiscountBean) getArguments().get(PAY_ORDER_RESULT_KEY);
            if(discountBean != null && discountBean.getHas_discount() == 1) {
                priceDiscountView.setVisibility(View.VISIBLE);
                priceDiscountView.setText(discountBean.getDiscount_label());
                priceView.setText(discountBean.getAfter_discount_money());
            } else {
                priceDiscountView.setVisibility(View.GONE);
            }
        }

        // Reports the inflated view with the order id under event tag "12"; a pay tap reports the
        // same id under "13".
        onInflateFinishReport(rootView, true, buildOrderJson(payParams.getOrderID()), "12");
        payHelper = new AliPayHelper(getActivity());
    }

    /**
     * Each call builds a new dialog and adds it under the tag "payDialog"; commitAllowingStateLoss
     * lets the transaction go through even after the activity has saved its state.
     */
    public static final PayDialog show2(Activity activity, String title, PayOrderResult.DiscountBean discountBean) {
        PayDialog payDialog = new PayDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAY_ORDER_RESULT_KEY, discountBean);
        bundle.putString("PLATFORM", title);
        payDialog.setArguments(bundle);
        if (!payDialog.isAdded() && !payDialog.isVisible() && !payDialog.isRemoving()) {
            activity.getFragmentManager().beginTransaction().add(payDialog, "payDialog").commitAllowingStateLoss();
        }
        else
        {
            activity.getFragmentManager().beginTransaction().show(payDialog).commitAllowingStateLoss();
        }
        return payDialog;
    }

    private void loadOrderParams()
    {
        payParams = LoginManager.getInstance().getPayParams();
    }

    /*加载公告*/
    private void loadNotice() {
        // On success, the animation starts whatever the content is; a title is shown when present,
        // otherwise only the text view is hidden, and INVISIBLE keeps its space. On error, the
        // whole notice layout is hidden instead.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("pmd")
                .build()
                .execute(new CallBackAdapter<PmdResult>(PmdResult.class) {

                    @Override
                    protected void onNext(PmdResult t) {
                        notifyAnimation.start();
                        if (t.getInfo () != null && !TextUtils.isEmpty(t.getInfo().getTitle())) {
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyView.setText(t.getInfo().getTitle());
                        } else {
                            notifyView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String err_code) {
                        //若异常则隐藏公告布局
                        notifyLayout.setVisibility(View.INVISIBLE);
                    }
                });

    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Set on every click, the close button included; dismiss clears it again.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == closeButton) {
            BeSdk.getInstance().onPayResult(33, "pay cancel", payParams);

            dismiss();

        } else {
            // BaseInfo.PayType is static and is read later by startPay, the fallback in its error
            // path and the saved order JSON; a tap on the server name view sets neither type and
            // leaves the previous value in place.
            if (v == wxPayLayout) { //微信
                BaseInfo.PayType = wxPayType;
            }
            if (v == zfbPayLayout) { //支付宝
                BaseInfo.PayType = aliPayType;
            }
            LogReporter.getInstance().reportEvent("13", buildOrderJson(payParams.getOrderID()));
            startPay();
        }
    }

    /**
     * org.json accepts the unquoted key, so id A1 parses as {"order_id":"A1"} and id 123 as the
     * number 123; if parsing throws, null is returned and callers pass it on as is.
     */
    public JSONObject buildOrderJson(String orderId) {
        String jsonText = "{order_id:" + orderId + "}";
        JSONObject json = null;
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 支付对应支付方式调用支付
     */
    private void startPay() {
        // Taps that ClickGuard finds inside its 300 ms window are dropped before any check or
        // request.
        if (ClickGuard.isWithinInterval(300L)) {
            Log.e("多次点击，返回...................");
            return;
        }
        // The install check looks up the app by package name, which depends on seeing other
        // packages; that is why the toast also asks for the app-list permission.
        if (aliPayType.equals(BaseInfo.PayType) && !CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            ToastUtils.toastShow(getActivity(), "请您安装支付宝,或允许读取应用列表权限");

        } else if (wxPayType.equals(BaseInfo.PayType) && !CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtils.toastShow(getActivity(), "请您安装微信,或允许读取应用列表权限");
        } else {
            // Asks the server which op to use for the chosen channel, "wx_switch" for WeChat and
            // "ali_switch" otherwise, while a progress dialog shows.
            HttpUtils.getInstance().postPayChange_URL()
                    .addDo(wxPayType.equals(BaseInfo.PayType) ? "wx_switch" : "ali_switch")
                    .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                    .isShowprogressDia(mContext, true, "正在拉起支付")
                    .build()
                    .execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {

                        @Override
                        protected void onNext(PayDoPlatform t) {
                            // The server's pay_do value becomes the op that requestPay sends and
                            // branches on.
                            requestPay(t.getInfo().getPay_do());
                        }

                        @Override
                        protected void onErrorAfterToast(int code, String msg, String err_code) {
                            //请求失败，走默认支付
                            requestPay(wxPayType.equals(BaseInfo.PayType) ? htmOp : ymOp);
                        }
                    });

        }
    }

    //请求支付
    private void requestPay(final String payOp)
    {
        Log.e("BeSdk PAY : " + payOp);
        // The amount is the price cast to int, which truncates it: 6.99 is sent as "6".
        HttpUtils.getInstance().postPay_URL()
                .addParams("op",  payOp)
                .addParams("oiM", "" + (int)payParams.getPrice())
                .addParams("uri", BeSdk.getInstance().getUser().getUserID())
                .addParams("oi", payParams.getOrderID())
                .addParams("server_id", payParams.getServerId())
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, false)
                .build()
                .execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {

                    @Override
                    protected void onNext(PayParamsResult t) {
                        // The response can arrive after the fragment has detached; without this
                        // return, the Intent and startActivityForResult below would need a live
                        // activity.
                        if(getActivity() == null)
                        {
                            return;
                        }

                            if(TextUtils.isEmpty(payOp)) {
                                ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");

                            } else {
                                // Web ops open WebReActivity with request code 123, and its return
                                // lands in onActivityResult.
                                if(payOp.equals(htmOp) || payOp.equals(ymOp)) { //网页支付
                                    Intent intent = new Intent(mContext, WebReActivity.class);
                                    intent.putExtra("pay_url", t.getInfo().getMll());
                                    intent.putExtra("now", "" + t.getInfo().getNow());
                                    intent.putExtra("sU", t.getInfo().getsU());
                                    startActivityForResult(intent, 123);
                                } else if (payOp.equals(aliOfficialOp)) { //支付宝官方
                                    // For the official Alipay op, the mll field carries the order
                                    // string handed to AliPayHelper along with the order id.
                                    String order = t.getInfo().getMll();
                                    Log.e("order : " + order);
                                    payHelper.pay(payParams.getOrderID(), order);
                                } else if (!payOp.equals(wftWxOp) && !payOp.equals(iPayNowWxOp) && !payOp.equals(zftWxOp)
                                        && !payOp.equals(xcxOp)) { //默认WebView支付，微信和小程序方式此处不拉起
                                    Intent intent = new Intent(mContext, WebReActivity.class);
                                    intent.putExtra("pay_url", t.getInfo().getMll());
                                    intent.putExtra("now", "" + t.getInfo().getNow());
                                    intent.putExtra("sU", t.getInfo().getsU());
                                    startActivityForResult(intent, 123);
                                }
                                // Every branch with a non-empty op sends the order, tagged with
                                // the chosen channel, to the worker's save.
                                Map<String, Object> extraMap = new HashMap<>();
                                extraMap.put("paymentChannel", BaseInfo.PayType);
                                LoginManager.getInstance().getWorker().sendSave(payParams.toJson(extraMap));
                            }

                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String err_code){
                        onPayFailed(msg);
                    }
                });
    }

    /**
     * PayType values and the server op names that startPay and requestPay compare against.
     */
    private final String aliPayType = "ZFB"; //支付方式为 支付宝
    private final String wxPayType = "WX"; //支付方式为 微信
    private final String iPayNowWxOp = "iPayNowWxApp";
    private final String wftWxOp = "wftWxApp";
    private final String zftWxOp = "ZftWxApp";
    private final String iPayNowAliOp = "iPayNowAliApp";
    private final String aliOfficialOp = "AliAppOfficial";
    private final String htmOp = "w_htm";
    private final String ymOp = "w_ym";
    private final String xcxOp = "w_xcx";//小程序支付

    /*支付失败回调*/
    private void onPayFailed(String msg)
    {
        // Code 11 is reported to the game before the dialog closes.
        BeSdk.getInstance().onPayResult(11, msg, payParams);

        dismiss();
    }

    /*dialog销毁*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog that queryPayResult may have shown, so it does not outlive the
        // fragment.
        LoadingDialog.cancelDialogForLoading();
    }

    /*支付结果消息接收*/
    public void onEventMainThread(PayResultEvent payResultEvent) {

        Log.i("onEventMainThread - PayResultEvent=" + payResultEvent.getPayCode());
        // Code 11 is not passed straight on; it starts a server query whose answer decides the
        // reported result. Any other code is reported as is, and the dialog closes.
        if (payResultEvent.getPayCode() == 11) {

            queryPayResult(true);

        } else {
            BeSdk.getInstance().onPayResult(
                    payResultEvent.getPayCode(),
                    payResultEvent.getMsg(),
                    payParams);

            dismiss();
        }
    }

    /**
     * The order id and JSON are captured before a 200 ms delay on the main thread, then Payquery
     * runs. A success value of "1" reports code 10, removes the saved order keyed by
     * orderId.hashCode() and dismisses. Any other answer or an error reports code 11, dismisses,
     * and schedules a recheck under the same hash key after 5000 ms.
     */
    private void queryPayResult(boolean showLoading) {
        if(showLoading) {
            LoadingDialog.showDialogForLoading(mContext, "支付查询中", true);
        }
        final String orderId = payParams.getOrderID();
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("paymentChannel", BaseInfo.PayType);
        final String payJson = payParams.toJson(extraMap);

        BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag before the query means a later web return will not query again
                // unless the flag is raised once more.
                Constants.ISWEBPAY = false;
                HttpUtils.getInstance().postPay_URL()
                        .addParams("op", "Payquery")
                        .addParams("oi", payParams.getOrderID())
                        .addParams("gmi", BaseInfo.gAppId)
                        .build()
                        .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                            @Override
                            protected void onNext(WebPayPayquery t) {
                                if (t.getInfo() != null && t.getInfo().getSuccess().equals("1")) {
                                    ToastUtils.toastShow(mContext, "支付成功");
                                    BeSdk.getInstance().onPayResult(10, "支付成功", payParams);
                                    // Uses the same hashCode key that scheduleMessage uses, so it
                                    // cancels the pending recheck for this order.
                                    LoginManager.getInstance().getWorker().sendRemove(orderId.hashCode());
                                    LoginManager.getInstance().getWorker().sendClear();
                                    dismiss();
                                } else {
                                    onPayFailed("order pay success stat is 0 and recheck automatically");
                                    LoginManager.getInstance().getWorker().scheduleMessage(orderId.hashCode(), payJson, 5000L); //5秒后查询
                                }
                            }

                            @Override
                            protected void onErrorAfterToast(int code, String msg, String err_code){

                                onPayFailed("order pay success stat is unknown and recheck automatically");
                                LoginManager.getInstance().getWorker().scheduleMessage(orderId.hashCode(), payJson, 5000L); //5秒后查询
                            }

                        });

            }
        }, 200L);

    }


    @Override
    public void dismiss() {
        // dismissAllowingStateLoss lets this work after the activity has saved its state; clearing
        // the flag matches the set in onClick.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in initView.
        EventBus.getDefault().unregister(this); //取消EventBus
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*页面回传*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult");
        // This class never sets ISWEBPAY and only clears it in queryPayResult, so the query runs
        // only if the flag was raised before the web page returned.
        if(Constants.ISWEBPAY) {
            queryPayResult(true); //支付查询
        }
    }

}
