/*
 * Builds an account and password login form, fills it from a saved or server-supplied account
 * list, and posts a login request when the button is pressed. initView chooses the source: the
 * local LoginInfoStore on the buer channel, or the server "getuuid" list when the YYB guide
 * metadata flag is set or the package is not the buer channel. mList is shared between the prefill
 * step, the dropdown popup and HistoryAdapter, which reads it directly. On success the session
 * goes into BaseInfo.gSessionObj, the two checkbox states are saved, and LoginResultHandler takes
 * over.
 */
package com.obmenia.sdk.login;

import static com.obmenia.sdk.utils.RUtils.addRInfo;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.obmenia.Code;
import com.obmenia.connect.LoginManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginResultHandler;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GetUuidAccount;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * buer 账号登录页面
 * 
 *
 */

public class LoginByAccountView extends FrameLayout implements View.OnClickListener{
	private EditText mET_Account,mET_PassWord;
	private ImageView mIV_DeleteAccount,mIV_DeletePassWord;
	private Button mLogin;
	private View mView;
	/**
	 * mList is filled by getHistroyAccount (reversed local store) or by initServerAccount
	 * (reversed server list). HistoryAdapter indexes into it directly, so reassigning it and then
	 * calling notifyDataSetChanged refreshes the popup.
	 */
	private List<LoginInfo> mList;
	/**
	 * clickLoginMore creates this lazily and reuses it. closePopWindow sets it back to null, so
	 * the next click rebuilds it at the current layout size.
	 */
	private PopupWindow pop;
	private LinearLayout mLayout;
	private HistoryAdapter mAdapter;
	private ListView mListView;
	private ImageView mIV_AccountMore;
	private CheckBox buer_cb_remember_psd,buer_cb_auto_login;
	private TextView buer_login_forget_password;
	private Activity mActivity;
	private GetUuidAccount getUuidBean;
	/**
	 * Holds the accounts migrated from the old "buer_info" preference by getOldVersionAccount.
	 */
	private List<LoginInfo> mLoginInfoList;
	
	/**
	 * This flag is read from manifest metadata in initView. When true, the server list is used
	 * even on the buer channel, row delete icons are hidden, and row icons reflect getIs_yyb.
	 */
	private boolean isYybGuide = false;
	
	public LoginByAccountView(Activity activity) {
		super(activity);
		this.mActivity =activity;
		mView = inflate(activity, addRInfo("layout", "buer_login_account"), this);
		initView();
	}
	public LoginByAccountView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.mActivity =activity;
		mView = inflate(activity, addRInfo("layout", "buer_login_account"), this);
		initView();
	}
	
	/**
	 * getOldVersionAccount saves migrated accounts into the store before initsetAccount reads it,
	 * so they show up in the list. initFindId must run before any step that touches the fields.
	 */
	private void initView(){
		isYybGuide = CommonUtils.getBooleanFromMateData(mActivity, "BUER_IS_YYB_GUIDE");
		getOldVersionAccount();
		initFindId();
		//判断此包是 buer渠道包还是分包
		if(LoginManager.isBuerChannel()){
			if(isYybGuide){
				initServerAccount();
			}else{
				final LoginInfo account = initsetAccount();
				if(mList != null && mList.size() != 0){					
					// The fields are filled on the first global layout pass. The listener then
					// removes itself, so later layouts do not overwrite what the user types.
					mET_PassWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							mET_Account.setText(account.getU());
							mET_PassWord.setText(account.getP());
							// removeOnGlobalLayoutListener exists only from API 16, so older
							// devices use the deprecated removeGlobalOnLayoutListener.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
								mET_PassWord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}else{
								mET_PassWord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
				}
			}
		}else{
			initServerAccount();
		}
		
		initListern();
	}
	
	/**
	 * This request is asynchronous, so mList can stay null until the response arrives, and
	 * clickLoginMore does nothing before then. The server list is reversed in place before the
	 * current account is picked, and mList then refers to that same reversed list.
	 */
	private void initServerAccount(){
		HttpUtils.getInstance()
		.postBASE_URL()
		.addDo("getuuid")
		.build().execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {
			@Override
			protected void onNext(GetUuidAccount uuidAccount) {
				getUuidBean = uuidAccount;
				if(getUuidBean.getLists() != null){
					Collections.reverse(getUuidBean.getLists());
				}
				LoginInfo account = LoginInfoStore.getCurrentLoginInfo(BeSdk.getInstance().getApplication(), getUuidBean.getLists());
				mList = uuidAccount.getLists();
				if(mList != null && mList.size() != 0){
					mET_Account.setText(account.getU());
					mET_PassWord.setText(account.getP());
				}
			}
		});
	}

	private void initFindId(){
		mET_Account = (EditText) mView.findViewById(addRInfo("id", "buer_et_account_login_account"));
		mET_PassWord = (EditText) mView.findViewById(addRInfo("id", "buer_et_account_login_password"));
		mET_PassWord.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		buer_cb_remember_psd =(CheckBox) mView.findViewById(addRInfo("id", "buer_cb_remember_pad"));
		buer_cb_auto_login = (CheckBox) mView.findViewById(addRInfo("id", "buer_cb_auto_login"));
		// With nothing stored, auto-login starts unchecked and remember-password starts checked. A
		// successful login writes both keys back.
		buer_cb_auto_login.setChecked( (Boolean) SPUtils.get(mActivity, "isautologin", false) );
		buer_cb_remember_psd.setChecked( (Boolean) SPUtils.get(mActivity, "savepsd", true) );
		mLayout = (LinearLayout) mView.findViewById(addRInfo("id", "buer_linearlayout_account"));
		mLogin = (Button) mView.findViewById(addRInfo( "id", "buer_btn_login_account"));
		mIV_DeleteAccount = (ImageView) mView.findViewById(addRInfo("id", "buer_login_del_account"));
		mIV_DeletePassWord = (ImageView) mView.findViewById(addRInfo("id", "buer_login_del_password"));
		mIV_AccountMore = (ImageView) mView.findViewById(addRInfo("id", "buer_account_login_more"));
		buer_login_forget_password = (TextView) mView.findViewById(addRInfo("id", "buer_login_forget_password"));
	}
	
	/** 添加监听事件*/
	private void initListern(){
		mLogin.setOnClickListener(this);
		mIV_DeleteAccount.setOnClickListener(this);
		mIV_DeletePassWord.setOnClickListener(this);
		mIV_AccountMore.setOnClickListener(this);
		buer_login_forget_password.setOnClickListener(this);
		mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = mET_Account.getText().toString();

				// A focus change on either field closes an open dropdown.
				closePopWindow();
				// The delete icon appears only when the field gains focus while it already holds
				// text. The account field has no text watcher, so its icon is not updated while
				// typing.
				if (hasFocus) { 
					if(text != null && !text.equals("")){
						mIV_DeleteAccount.setVisibility(View.VISIBLE);
					}
				} else { 
					mIV_DeleteAccount.setVisibility(View.GONE);
				}
			}
		});
		mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = mET_PassWord.getText().toString();

				closePopWindow();
				if (hasFocus) { 
					if(text != null && !text.equals("")){
						mIV_DeletePassWord.setVisibility(View.VISIBLE);
					}
				} else { 
					mIV_DeletePassWord.setVisibility(View.GONE);
				}
			}
		});
		mET_PassWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The password delete icon tracks every edit, so it hides as soon as the field
				// becomes empty.
				if(TextUtils.isEmpty(s)){
					mIV_DeletePassWord.setVisibility(View.GONE);
				}else{
					mIV_DeletePassWord.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
//		从本地读取保存的账号信息
		List <LoginInfo> loginInfoList = LoginInfoStore.loadLoginInfos(mActivity);
		
//		如果账号为空，则初始化账号信息
		if( ( loginInfoList == null || loginInfoList.size() == 0 || TextUtils.isEmpty(loginInfoList.get(0).getU()) ) && Constants.BUER_ISUPDATA_ACCOUNT){
			mET_Account.setText("");
			mET_PassWord.setText("");
			Constants.BUER_ISUPDATA_ACCOUNT = false;
		}
	}
	
	/** 获取上次登录的账号并记录日志*/
	private LoginInfo initsetAccount(){
		// Besides returning the current account, this reassigns mList through getHistroyAccount.
		// The adapter click handlers rely on that to reload the list.
		LoginInfo ret = getHistroyAccount();
		Log.i("ret : " + ret);
		return ret;
	}
	
	private void closePopWindow(){
		// Only a showing popup is dropped. A popup that was created but is hidden stays cached.
		if(pop !=null && pop.isShowing()){
			pop.dismiss();
			pop = null;
		}
	}
	
	/**
	 * Parses the "buer_info" value with RUtils.getLoginInfo and saves each entry into
	 * LoginInfoStore with the flag true. It then writes null to that key so the old value is not
	 * read again. If parsing returns null, mLoginInfoList ends up null.
	 */
	private void getOldVersionAccount(){
		mLoginInfoList = new ArrayList<LoginInfo>();
		String oldVersion = RUtils.getStringKeyForValue(mActivity, "buer_info");
		Log.i("getOldVersionAccount--" + oldVersion);
		if(!TextUtils.isEmpty(oldVersion)){
			mLoginInfoList = RUtils.getLoginInfo(mActivity, oldVersion);
			if(mLoginInfoList != null && mLoginInfoList.size()>0){
				for (int i=0; i<mLoginInfoList.size(); i++){
					Log.i(mLoginInfoList.get(i).getU());
					LoginInfoStore.saveLogin(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
				}
			}
			RUtils.setSharePreferences(mActivity, "buer_info", null);
		}
	}
	
	/** 获取上次登录的账号*/
	private LoginInfo  getHistroyAccount(){
		mList = LoginInfoStore.loadLoginInfos(mActivity);
		// The list is reversed in place, so a store order of [a, b, c] becomes [c, b, a] for both
		// the prefill choice and the dropdown rows.
		Collections.reverse(mList);
		return LoginInfoStore.getCurrentLoginInfo(BeSdk.getInstance().getApplication(), mList);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mLogin){
			final String account = mET_Account.getText().toString();
			final String pwd = mET_PassWord.getText().toString();
			
			// If either field is empty, the click does nothing and shows no message.
			if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)){
				//用户登录前先判断网络是否联通
				if(!CommonUtils.isNetWorkAvailable(mActivity)){
					ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
				}else{
					LogReporter.getInstance().reportEvent("90");
					// Example: "abc123" (length 6) sends type "1", while any 32-character string,
					// such as a saved hashed password from history, sends type "2".
					int type = pwd.length()==32 ? 2:1;//用户登录的密码类型.1为明文密码,2为32位的md5密码
					
					HttpUtils.getInstance()
							.postBASE_URL()
							.addDo("login")
							.addParams("uname", account)//用户名uname
							.addParams("pwd", pwd)//登录密码
							.addParams("type",type + "")//用户密码类型
							.isShowprogressDia(mActivity, true,"登录中")
							.build()
							.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

								@Override
								protected void onErrorJavaBean(LoginReturn mLoginReturn) {
									
								}

								@Override
								protected void onNext(LoginReturn results) {
									// A login counts as successful only when getInfo is non-null.
									// The session is stored globally and the checkbox states are
									// saved before the result handler runs.
									if(results.getInfo() != null){
										//保存服务器获取的session信息
										BaseInfo.gSessionObj = results;
										//保存配置信息
										SPUtils.put(mActivity, "isautologin", buer_cb_auto_login.isChecked());
										SPUtils.put(mActivity, "savepsd", buer_cb_remember_psd.isChecked());
										
										//登录成功, 1 表示登录成功时的调用
										LoginResultHandler.getInstance().handleLoginResult(mActivity, results, pwd,buer_cb_remember_psd.isChecked(), "1",true);

									}else{
										ToastUtils.toastShow(mActivity, "登录失败,请稍后再试");
									}
								}

								@Override
								protected void onError(int errorcode,
											String errormsg, String errordetail) {
									// A failed request shows the error dialog and also reports
									// CODE_LOGIN_FAIL to BeSdk with an empty SDKUser.
									super.onError(errorcode, errormsg, errordetail);
									//显示登录错误
									BeSdk.showCommonDialog(mActivity, errorcode, errormsg);
									BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_FAIL,"UserInfo is Empty caused by "+errormsg, new SDKUser(), true);
								}
								
								@Override
								public void onErrorData(int resultCode, String resultMessage, String requestUrl,
										String requestBody) {
									super.onErrorData(resultCode, resultMessage, requestUrl, requestBody);
									LogReporter.getInstance().reportError(resultCode, 1, "login: " + resultMessage, requestUrl, requestBody);
								}
								
							});
				}
			}
		}else if(v == mIV_DeleteAccount){
			// Clearing the account also clears the password, because the two are filled together
			// from history.
			mET_Account.setText("");
			mET_PassWord.setText("");
			mIV_DeleteAccount.setVisibility(View.GONE);
		}else if(v == mIV_AccountMore){
			clickLoginMore();
		}else if(v == mIV_DeletePassWord){
			mET_PassWord.setText("");
			mIV_DeletePassWord.setVisibility(View.GONE);
		}else if(v == buer_login_forget_password){
			LogReporter.getInstance().reportEvent("110");//忘记密码
			ForgetPsdDialog dialog = new ForgetPsdDialog();
			dialog.show(mActivity.getFragmentManager(), "forgetPsdDialog");
		}
	}
	
	/** 显示 更多账号信息对话框*/
	protected void clickLoginMore() {
		// An empty or not-yet-loaded account list means the dropdown never opens.
		if(mList == null || mList.size() < 1){return;}
		
		if(pop == null){
			if(mAdapter == null){
				mAdapter = new HistoryAdapter();
				mListView = new ListView(mActivity);
				mListView.setFooterDividersEnabled(true);
				mListView.setDivider(mActivity.getResources().getDrawable(addRInfo("drawable", "buer_divider")));
				mListView.setHeaderDividersEnabled(true);
				// The empty header and footer views, together with the divider flags, draw
				// dividers above the first row and below the last.
				mListView.addHeaderView(new View(mActivity));
				mListView.addFooterView(new View(mActivity));
				mListView.setAdapter(mAdapter);
			}
			Log.i("pop == null");
			// The popup width matches mLayout and its height is 3.5 times mLayout's height, for
			// example 120 px tall giving 420 px. These sizes are fixed while pop is reused.
			pop = new PopupWindow(mListView, mLayout.getWidth(), (int)( mLayout.getHeight() * 3.5));
			pop.setOutsideTouchable(true);
			
			ColorDrawable   colordraw=new ColorDrawable(android.graphics.Color.TRANSPARENT);
			pop.setFocusable(true);
			// With outside-touchable and focusable set, a background drawable lets a touch outside
			// the popup dismiss it.
			pop.setBackgroundDrawable(colordraw);
			pop.showAsDropDown(mLayout);
			// This resets the arrow whatever the cause of the dismiss: a row click, an outside
			// touch, closePopWindow or getCount.
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					Log.i("isShow dismiss");
					mIV_AccountMore.setImageResource(addRInfo("drawable", "buer_login_dropdown_icon"));
				}
			});
			mIV_AccountMore.setImageResource(addRInfo("drawable", "buer_login_dropup_icon"));
		}else{
			// Later clicks toggle the cached popup instead of creating a new one.
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				Log.i("!isShow");
				pop.showAsDropDown(mLayout);
				mIV_AccountMore.setImageResource(addRInfo("drawable", "buer_login_dropup_icon"));
			}
				
		}
	}
	
	class HistoryAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public HistoryAdapter(){
			inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// getCount runs after each notifyDataSetChanged, so deleting the last row closes the
			// popup.
			if(mList.size() == 0 && pop != null && pop.isShowing()){
				pop.dismiss();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// These values are captured per row for use by that row's click listeners.
			final String account = mList.get(position).getU();
			final String encrypt_pwd = mList.get(position).getP();
			
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = inflater.inflate(addRInfo("layout", "buer_login_history_popup"), null);
				viewHolder = new ViewHolder();
				viewHolder.accountText = (TextView) convertView.findViewById(addRInfo("id", "buer_history_account"));
				viewHolder.selectIcon = (ImageView) convertView.findViewById(addRInfo("id", "buer_account_is_select"));
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(addRInfo("id", "buer_iv_del_account"));
				viewHolder.accountIcon = (ImageView) convertView.findViewById(addRInfo("id", "iv_account"));
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(viewHolder != null){
				// The row and its views get the position as their ID, matching getItemId.
				convertView.setId(position);
				viewHolder.tagPosition(position);
				Log.i("name : " + account);
				viewHolder.accountText.setText(mList.get(position).getU());
				viewHolder.selectIcon.setVisibility(View.GONE);
				viewHolder.accountText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pop.dismiss();
						mET_Account.setText(account);
						mET_PassWord.setText(encrypt_pwd);
						
						//渠道包的登录选项卡历史使用的UUID是在editText里获得的，所以这里只需更换editText的值即可
						if(LoginManager.isBuerChannel() && !isYybGuide){
//							将用户选择的账号 设为上次账号
							LoginInfoStore.removeLogin(getContext(), account);
							LoginInfoStore.saveLogin(getContext(), account, encrypt_pwd, true);
							initsetAccount();
						}
						
						mAdapter.notifyDataSetChanged();
					}
				});
				
				// Deleting is offered only on the buer channel without YYB guide, the same
				// condition under which mList comes from the local store.
				if(LoginManager.isBuerChannel() && !isYybGuide){
					viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				}else {
					viewHolder.deleteIcon.setVisibility(View.GONE);
				}
				viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the store is changed here. mList is reloaded through
						// initsetAccount, and the fields are cleared if they held the deleted
						// account.
						if(LoginManager.isBuerChannel()){
							LoginInfoStore.removeLogin(mActivity, account);
							initsetAccount();
						}
						
						String mAccount = mET_Account.getText().toString().trim();
						if(account.equals(mAccount)){
							mET_Account.setText("");
							mET_PassWord.setText("");
						}
						
						HistoryAdapter.this.notifyDataSetChanged();
					}
				});
				
				// The per-account icon is set only in YYB guide mode and only when the layout has
				// that view. A getIs_yyb value of 1 selects the YYB icon.
				if(viewHolder.accountIcon != null && isYybGuide){
					if(1 == mList.get(position).getIs_yyb()){
						viewHolder.accountIcon.setImageResource(addRInfo("drawable", "buer_ic_account_yyb"));
					}else{
						viewHolder.accountIcon.setImageResource(addRInfo("drawable", "buer_user_gray"));
					}
				}
			}
			
			return convertView;
		}
		class ViewHolder{
			TextView accountText;
			ImageView selectIcon,deleteIcon, accountIcon;
			
			/**
			 * accountIcon is not given the position ID, only these three views.
			 */
			void tagPosition(int id){
				accountText.setId(id);
				selectIcon.setId(id);
				deleteIcon.setId(id);
			}
		}
		
	}
	
}
