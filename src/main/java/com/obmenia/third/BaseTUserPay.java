/*
 * Base for a third-party SDK adapter. The public initSDK, loginSDK, logoutSDK and paySDK log, then
 * call abstract hooks that a subclass supplies. The subclass reports back through the protected
 * success and pay callbacks, which update state or forward results to BeSdk. State is static, so
 * every instance shares one lifecycle. A login asked for before init finishes is remembered and
 * replayed once init succeeds.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.AppStateChecker;
import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;

public abstract class BaseTUserPay{

	protected Activity activity;

    /**
     * Order matters: isInited, isLogined and isInvokeLogin compare ordinals, so a new state must
     * be placed accordingly.
     */
    protected enum SDKState{
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined
	}
	
	/**
	 * Public and static, so all subclasses and instances share it and outside code can change it.
	 */
	public static SDKState state = SDKState.StateDefault;
	
	private final String logTag = "buer";
	/**
	 * Records a login request made before init finished, so initSucc can replay it.
	 */
	private boolean loginPending;
	
	public BaseTUserPay() {}
	
	private void loadParams(SDKParams params){
		Log.i(logTag, "f get params");
		getParams(params);
	}

	public void initSDK(Activity activity, SDKParams params) {
		this.activity = activity;
		initSDK(params);
	}

	/**
	 * Runs getParams, then init; a pending login is tried as soon as init returns, and if initSucc
	 * has not run yet, loginSDK sees StateIniting and keeps the request pending.
	 */
	public void initSDK(SDKParams params) {
		loadParams(params);
		
		Log.i(logTag, "f initThird sdk");
		if(!isInited()){
			state = SDKState.StateIniting;
		}
		init();
		
		if(loginPending){
			loginSDK();
		}
	}

	public void loginSDK()
	{
		Log.i(logTag, "f login sdk");
		
		// Not yet initialised: remember the request, and start init unless it is already under way;
		// initSucc then logs in.
		if(!isInited())
		{
			Log.e(logTag, "not initThird");
			loginPending = true;
			if(state != SDKState.StateIniting){
				state = SDKState.StateIniting;
				init();
			}
		}
		else if(AppStateChecker.checkAppState(BeSdk.getInstance().getApplication()))
		{
			// Reached only when initialised and the app state check passes; if the check fails,
			// the call does nothing and a pending flag stays set.
			loginPending = false;
			state = SDKState.StateLogin;
			login();
		}
	}

	public void logoutSDK()
	{
		Log.i(logTag, "f logout sdk");
		logout();
	}

	public void paySDK(PayParams params)
	{
		Log.i(logTag, "f pay sdk");
		pay(params);
	}
	
	private boolean isInited(){
		return state.ordinal() >= SDKState.StateInited.ordinal();
	}

	public boolean isLogined(){
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}

	/**
	 * True only in StateLogin: ordinal 3 passes >= 3, but StateLogined, ordinal 4, fails < 4.
	 */
	public boolean isInvokeLogin() {
		return (state.ordinal() >= SDKState.StateLogin.ordinal() &&
				state.ordinal() < SDKState.StateLogined.ordinal());
	}

	/**
	 * Drops back to StateInited, so a later loginSDK logs in without initialising again.
	 */
	protected void logoutSucc(){
		state = SDKState.StateInited;
		BeSdk.getInstance().onResult(Code.CODE_LOGOUT_SUCCESS, "logout success");
	}

	protected void initSucc(){
		state = SDKState.StateInited;
		BeSdk.getInstance().onResult(Code.CODE_INIT_SUCCESS, "initThird success");
		Log.i(logTag, "initThird success");
		if(loginPending){
			loginSDK();
		}
	}

	protected void paySucc(PayParams payParams){
		BeSdk.getInstance().onPayResult(Code.CODE_PAY_SUCCESS, "pay success", payParams);
	}

	protected void payFail(String failDesc, PayParams payParams){
		BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, failDesc, payParams);
	}
	
	protected void payCancel(PayParams payParams){
		BeSdk.getInstance().onPayResult(Code.CODE_PAY_CANCEL, "pay cancel", payParams);
	}

	/**
	 * Unlike the other callbacks, this only updates state and sends no result to BeSdk.
	 */
	protected void loginSucc(){
		state = SDKState.StateLogined;
	}
	
	protected void exitSucc(){
		BeSdk.getInstance().onResult(Code.CODE_EXIT_SUCCESS, "exit success");
	}
	
	protected abstract void submitExtraData(UserExtraData data);
	protected abstract void init();
	protected abstract void login();
	protected abstract void logout();
	protected abstract void pay(PayParams params);
	protected abstract void exit();
	protected abstract void getParams(SDKParams params);
}
