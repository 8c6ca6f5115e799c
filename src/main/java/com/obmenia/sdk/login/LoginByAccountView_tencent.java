/*
 * Builds an account-and-password login form inside a FrameLayout, prefilled from the locally
 * stored login history, and posts the entered credentials to the "login" action. On construction
 * it first moves any entries kept under the older "buer_info" preference into LoginInfoStore. It
 * then binds the inflated widgets, restores the two checkbox states and loads the history to pick
 * the current account. All clicks go through one onClick, and the dropdown icon opens a
 * PopupWindow whose AccountAdapter reads the shared mList and rewrites history through
 * LoginInfoStore when an entry is picked or deleted. mList, pop and mAdapter are shared by the
 * form and the adapter, so once notified the popup shows whatever list initsetAccount last loaded.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginResultHandler;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 账号登录
 */
public class LoginByAccountView_tencent extends FrameLayout implements View.OnClickListener {

    private EditText mET_Account, mET_PassWord;
    private Button mLogin;
    private ImageView mIV_DeleteAccount, mIV_DeletePassWord, mIV_AccountMore;
    /**
     * Entries read from the older preference format; only used during the one-time move in
     * getOldVersionAccount.
     */
    private List<LoginInfo> mLoginInfoList;
    private View mView;
    private CheckBox buer_cb_remember_psd, buer_cb_auto_login;
    private Activity mActivity;
    private LinearLayout mLayout;
    private ListView mListView;
    private AccountAdapter mAdapter;
    /**
     * Null until the dropdown is first opened; closePopWindow sets it back to null so the next
     * open builds a new window at the current layout size.
     */
    private PopupWindow pop;
    /**
     * History loaded from LoginInfoStore in reversed order; AccountAdapter reads this field
     * directly, and every initsetAccount call replaces it.
     */
    private List<LoginInfo> mList;
    private TextView buer_login_forget_password, buer_login_regaccount;
    /**
     * Set only by the second constructor; used to switch to the register page.
     */
    private LoginDialog_tencent mLoginDialog;

    public LoginByAccountView_tencent(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        // Passing this as the root attaches the inflated layout to this FrameLayout, so every
        // findViewById below searches this view's own children.
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_account_tencent"), this);
        initView();
    }

    public LoginByAccountView_tencent(Activity context, LoginDialog_tencent loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
        mActivity = context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_account_tencent"), this);
        initView();
    }

    /**
     * 初始化需要的View控件并实现最初的默认效果
     */
    private void initView() {
        // Must run before initsetAccount so that accounts moved from the older storage are part of
        // the history loaded next.
        getOldVersionAccount();//获取旧版保存的账号信息
        initFindId();
        initListern();
        LoginInfo info = initsetAccount();
        // The returned entry is only applied when history exists; with an empty history both
        // fields stay blank.
        if (mList != null && mList.size() != 0) {
            mET_Account.setText(info.getU());
            mET_PassWord.setText(info.getP());
        }
    }

    /**
     * 找到相应的View
     */
    private void initFindId() {
        mET_Account = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mET_PassWord = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        buer_cb_remember_psd = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_remember_pad"));
        buer_cb_auto_login = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_auto_login"));
        // With no saved preference, auto-login starts unchecked and remember-password starts
        // checked; both are written back after a successful login.
        buer_cb_auto_login.setChecked((boolean) SPUtils.get(mActivity, "isautologin", false));
        buer_cb_remember_psd.setChecked((boolean) SPUtils.get(mActivity, "savepsd", true));

        mLayout = (LinearLayout) mView.findViewById(RUtils.addRInfo("id", "buer_linearlayout_account"));
        mLogin = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        mIV_DeleteAccount = (ImageView) mView.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
        mIV_DeletePassWord = (ImageView) mView.findViewById(RUtils.addRInfo("id", "buer_login_del_password"));
        mIV_AccountMore = (ImageView) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
        buer_login_forget_password = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));
        buer_login_regaccount = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_login_regaccount"));
    }

    /**
     * 初始化点击事件
     */
    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        buer_login_regaccount.setOnClickListener(this);
        buer_login_forget_password.setOnClickListener(this);
        // Any focus change on either field closes the history popup; the clear icon is shown only
        // when the field gains focus while already holding text, and is hidden on focus loss.
        mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = mET_Account.getText().toString();
                closePopWindow();
                if (hasFocus) {//获得焦点
                    if (text != null && !text.equals("")) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {//失去焦点
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }
            }
        });
        mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = mET_PassWord.getText().toString();
                closePopWindow();
                if (hasFocus) {//获得焦点
                    if (text != null && !text.equals("")) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                } else {//失去焦点
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 重新加载本地保存的历史登录账号,返回当前账号
     */
    private LoginInfo initsetAccount() {
        LoginInfo nativeHistroyAccount = getNativeHistroyAccount();//获取本地保存的用户信息
        Log.i("native ret : " + nativeHistroyAccount);
        return nativeHistroyAccount;

    }

    /**
     * 历史账号PopupWindow正在显示时将其关闭
     */
    private void closePopWindow() {
        if (pop != null && pop.isShowing()) {
            // Dismissing alone would leave pop set, and clickLoginMore would then re-show the old
            // window; clearing it forces a rebuild.
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * 获取旧版保存的历史登录用户信息
     */
    private void getOldVersionAccount() {
        mLoginInfoList = new ArrayList<LoginInfo>();

        String sharpreferenceValue = RUtils.getStringKeyForValue(mActivity, "buer_info");
        // Each old entry is re-saved through LoginInfoStore, then the old key is cleared so the
        // move runs only once for a given stored value.
        if (!TextUtils.isEmpty(sharpreferenceValue)) {
            mLoginInfoList = RUtils.getLoginInfo(mActivity, sharpreferenceValue);
            if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    Log.i(mLoginInfoList.get(i).getU());
                    Log.i("mLoginInfoList.get(i).getP()");
                    LoginInfoStore.saveLogin(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
                }
            }
            //处理完后删除掉
            RUtils.setSharePreferences(mActivity, "buer_info", null);
        }
    }

    /**
     * 获取本地保存的历次登录用户信息
     */
    private LoginInfo getNativeHistroyAccount() {
        mList = LoginInfoStore.loadLoginInfos(mActivity);
        // Reverses the loaded list in place before the current account is chosen, so the popup
        // lists entries in the reverse of their stored order.
        Collections.reverse(mList);
        return LoginInfoStore.getCurrentLoginInfo(BeSdk.getInstance().getApplication(), mList);
    }

    @Override
    public void onClick(View view) {
        if (view == mLogin) {
            final String account = mET_Account.getText().toString();
            final String psd = mET_PassWord.getText().toString();
            int type;
            // A password exactly 32 characters long is sent as type 2 and any other length, empty
            // included, as type 1; for example an 8-character password gives type 1.
            if (psd.length() == 32) {
                type = 2;
            } else {
                type = 1;
            }
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("login")
                    .addParams("uname", account)
                    .addParams("pwd", psd)
                    .addParams("type", "" + type)
                    .isShowprogressDia(mActivity, true, "登陆中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            // Success requires a non-null info object; the session is stored
                            // globally and both checkbox states are saved, so the next
                            // construction restores them.
                            if (results.getInfo() != null) {
                                BaseInfo.gSessionObj = results;
                                SPUtils.put(mActivity, "isautologin", buer_cb_auto_login.isChecked());
                                SPUtils.put(mActivity, "savepsd", buer_cb_remember_psd.isChecked());

                                // Hands on the password as typed and the remember-password choice.
                                LoginResultHandler.getInstance().handleLoginResult(mActivity, results, psd, buer_cb_remember_psd.isChecked(), "1", true);
                                LogReporter.getInstance().reportLoginResult(results);
                            } else {
                                ToastUtils.toastShow(mActivity, "登录失败");
                            }
                        }

                        @Override
                        public void onErrorData(int ret, String msg, String url, String mParameters) {
                            // This failure path only reports the error; it shows no toast.
                            LogReporter.getInstance().reportError(ret, 1, msg, url, mParameters);
                        }
                    });

        } else if (view == mIV_DeleteAccount) {
            // Clearing the account also clears its password, so a password from one account is not
            // left beside another.
            mET_Account.setText("");
            mET_PassWord.setText("");
            mIV_DeleteAccount.setVisibility(View.GONE);
        } else if (view == mIV_AccountMore) {
            clickLoginMore();
        } else if (view == mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(View.GONE);
        } else if (view == buer_login_forget_password) {
            ForgetPsdDialog forgetPasswordDialog = new ForgetPsdDialog();
            forgetPasswordDialog.show(mActivity.getFragmentManager(), "forgetPsdDialog");
        } else if (view == buer_login_regaccount) {
            //弹出注册页面
            mLoginDialog.showRegister();
        }
    }

    /**
     * 点击更多的时候会有本地历史保存用户信息，展示历史用户信息来选择登录
     */
    protected void clickLoginMore() {
        // Acts as a toggle: with no history nothing happens, otherwise it builds and shows the
        // popup, hides the one showing, or re-shows a dismissed one.
        if (mList != null && mList.size() >= 1) {
            if (pop == null) {
                // The adapter and ListView are created once and reused by every later popup; the
                // empty header and footer views give the list dividers at both ends.
                if (mAdapter == null) {
                    mAdapter = new AccountAdapter();
                    mListView = new ListView(mActivity);
                    mListView.setFooterDividersEnabled(true);
                    mListView.setHeaderDividersEnabled(true);
                    //添加头和底部的空View
                    mListView.addHeaderView(new View(mActivity));
                    mListView.addFooterView(new View(mActivity));
                    mListView.setAdapter(mAdapter);
                }

                // The popup matches the account row's width and is 3.5 rows tall; for a 120-pixel
                // row the height becomes (int) 420.0 = 420 pixels.
                pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
                pop.setOutsideTouchable(true);//设置外触点,设置为true,点击列表框以外的地方列表框会自动消失
                ColorDrawable dw = new ColorDrawable(0x00000000);//创建背景资源
                // Focusable plus a transparent background drawable lets a touch outside the list
                // dismiss the popup.
                pop.setFocusable(true);
                pop.setBackgroundDrawable(dw);
                pop.showAsDropDown(mLayout);
                //点击更多的时候更换历史账号slelct的icon
                mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
            } else if (pop.isShowing()) {
                mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropdown_icon"));
                pop.dismiss();
            } else {
                pop.showAsDropDown(mLayout);
            }
        }
    }

    /**
     * Builds popup rows from the outer mList field rather than a copy, so replacing mList and
     * calling notifyDataSetChanged is enough to show the new history.
     */
    class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AccountAdapter() {
            inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // When the list becomes empty, for example after the last entry is deleted and the
            // adapter is notified, the open popup is dismissed here.
            if (mList.size() == 0) {
                if (pop != null) {
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            }
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Username and password are captured per row at bind time, so the click handlers below
            // act on the entry shown in that row.
            final String username = mList.get(position).getU();
            final String password = mList.get(position).getP();
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the tag; only new rows inflate the layout
            // and look up their children.
            if (convertView == null) {
                // 生成自定义layout
                convertView = inflater.inflate(RUtils.addRInfo("layout", "buer_login_history_popup"), null);
                holder = new ViewHolder();
                holder.accountText = (TextView) convertView
                        .findViewById(RUtils.addRInfo("id", "buer_history_account"));
                holder.selectIcon = (ImageView) convertView
                        .findViewById(RUtils.addRInfo("id", "buer_account_is_select"));
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(RUtils.addRInfo("id", "buer_iv_del_account"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 给自定义layout中的控件设置数据
            if (holder != null) {
                // The row and each of its children take the list position as their id.
                convertView.setId(position);
                holder.setIds(position);
                // 设置账号
                Log.i("name : " + username);
                holder.accountText.setText(mList.get(position).getU());
                holder.selectIcon.setVisibility(View.GONE);
                holder.accountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking an entry fills both fields, then removes and re-saves it in
                        // LoginInfoStore to update its place in history before reloading mList.
                        pop.dismiss();
                        mET_Account.setText(username);
                        mET_PassWord.setText(password);
                        LoginInfoStore.removeLogin(mActivity, username);
                        //更新登录历史账号
                        LoginInfoStore.saveLogin(getContext(), username, password, true);
                        //重新加载一遍本地账号并刷新ListView
                        initsetAccount();
                        mAdapter.notifyDataSetChanged();
                    }
                });

                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the entry from storage and reloads mList; the form is
                        // cleared only when the deleted name equals the trimmed account field.
                        LoginInfoStore.removeLogin(mActivity, username);
                        //重新加载一遍本地账号,刷新listView
                        initsetAccount();
                        if (username.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                            mET_PassWord.setText("");
                        }
                        notifyDataSetChanged();
                    }
                });

            }
            return convertView;
        }

        /**
         * Holds a row's child views so a recycled row needs no new findViewById lookups.
         */
        class ViewHolder {
            TextView accountText;
            ImageView selectIcon;
            ImageView deleteIcon;

            void setIds(int i) {
                accountText.setId(i);
                selectIcon.setId(i);
                deleteIcon.setId(i);
            }
        }
    }
}
