/*
 * Sends an HttpRequest's data through OkHttpManger. Asynchronously it uses the stored method code,
 * optionally shows a loading dialog, and reports to an optional Callback; synchronously it returns
 * the response string. On an async failure it also asks DomainUpdater to refresh the failed host
 * and sends a report to LogReporter. The execute and executeSync overloads only set the callback
 * or log tag before delegating.
 */
package com.obmenia.sdk.net.http;

import android.content.DialogInterface;
import android.net.Uri;

import com.obmenia.DomainUpdater;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.okhttp.MainThreadCallback;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.widget.LoadingDialog;

/**
 * Runs one HttpRequest asynchronously or synchronously. The body sent is always request.body,
 * the query string, not the params map.
 */
public class RequestCall implements DialogInterface.OnCancelListener{
	private HttpRequest request;
	private long readTimeOut;
	private long writeTimeOut;
	private long connTimeOut;

	/**
	 * Set only by execute(Callback); it stays null for execute(), and then results are only
	 * logged.
	 */
	private Callback<?> callback;
	private int method;

	/**
	 * Reads request.params and request.requestInfo without null checks, so both must be set on the
	 * request, as the RequestParams constructor does when its params are present.
	 */
	public void doGetData() {

		if (request.params.containsKey("do")) {
			Log.i("do=" + request.params.get("do"));
		}
		// The dialog is cancellable and is dismissed in both result callbacks.
		if(this.request.requestInfo.isShowProgress()) {
			LoadingDialog.showDialogForLoading(request.requestInfo.getActivity(), request.requestInfo.getProgressMessage(), true);
		}
		Log.e("Async request-----url: " + request.url + "\nparams: " + request.body);
		OkHttpManger.getInstance().postAsynBackString(request.url,method, request.connectType, request.body,
				new MainThreadCallback() {
					@Override
					public void onSuccess(String result) {
						// Cancelled whether or not the dialog was shown.
						LoadingDialog.cancelDialogForLoading();
						Log.e("Async onResponse," + "url : " + request.url + " \n parameters : " + request.body
								+ "\nresult : " + result + "\n");
						if (callback != null) {
							callback.onAfter(result, request.url,request);
						}
					}

					@Override
					public void onError(int statuscode, Exception error) {
						LoadingDialog.cancelDialogForLoading();
						// the requests after this one go to the next domain of its kind; this one is not sent again
						Uri failed = Uri.parse(request.url);
						DomainUpdater.refreshDomain(failed.getScheme() + "://" + failed.getEncodedAuthority());
						Log.e("Async onFail()," + "url : " + request.url + " \n parameters : " + request.body
								+"\nerrorMessage :"+error.getMessage() + "\n");
						if (callback != null) {
							// Failure hands over the request id, with a message that joins the url
							// and the error text.
							callback.onFailure(statuscode, request.url+ " \n "+error.getMessage(),request.requestId);
						}
						// The report is sent after the callback, with the body as the parameter
						// text.
						LogReporter.getInstance().report(statuscode,1,"onFailure: "+error.getMessage(),request.url,request.body);
					}

				});
	}
	/**
	 * Blocks the calling thread and ignores the method field, always using postSynBackString. With
	 * a callback the result goes to onAfter and "" is returned; otherwise the raw result is
	 * returned.
	 */
	public String doGetDataSync(Callback<?> callback, String tag) {
		Log.e(tag, "sync request-----url: " + request.url + "\nparams: " + request.body);
		String result = OkHttpManger.getInstance().postSynBackString(request.url, request.connectType, request.body);
		Log.e(tag, "sync response-----url : " + request.url + " \n parameters : " + request.body
				+ "\nresult : " + result + "\n");
		if(callback != null ){
			callback.onAfter(result, request.url,request);
			return "";
		}
		return result;
	}

	public RequestCall(HttpRequest request, int method) {
		this.request = request;
		this.method = method;
	}

	public void execute(Callback callback) {
		this.callback = callback;
		doGetData();
	}

	public void execute() {
		doGetData();
	}
	/**
	 * "buer" is the default log tag for the overloads that take none.
	 */
	public String executeSync(Callback<?> callback) {
		return doGetDataSync(callback,"buer");
	}

	public String executeSync(Callback<?> callback,String tag) {
		return doGetDataSync(callback,tag);
	}

	public String executeSync() {
		return doGetDataSync(null,"buer");
	}

	public String executeSync(String tag) {
		return doGetDataSync(null,tag);
	}
	public long getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public long getWriteTimeOut() {
		return writeTimeOut;
	}

	public void setWriteTimeOut(long writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
	}

	public long getConnTimeOut() {
		return connTimeOut;
	}

	public void setConnTimeOut(long connTimeOut) {
		this.connTimeOut = connTimeOut;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
