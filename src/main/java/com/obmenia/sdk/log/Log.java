/*
 * Wraps android.util.Log so that each message is prefixed with the calling method, file and line,
 * and is sent under the default tag "buer" unless a non-empty tag is given. init reads the asset
 * Log.ini once and turns every output method on or off through the debuggable flag. Each output
 * method checks that flag, captures the caller's stack frame into the shared static fields with
 * recordCaller, then builds the text from those fields in formatMessage.
 */
package com.obmenia.sdk.log;

import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.InputStream;

/***
 * 
 * 日志记录工具
 * 
 */
public class Log {
	private static String tag="buer";
	/**
	 * These three fields hold the caller captured by the most recent recordCaller call and are
	 * read right after by formatMessage.
	 */
	static String fileName;
	static String methodName;
	static int lineNumber;
	/**
	 * Logging stays enabled until init runs, so calls made before init, including the one in
	 * readDebugConfig's catch block, still print.
	 */
	private static boolean debuggable = true; // 是否允许输出日志

	/** 初始化 日志功能，记录配置信息*/
	public static void init(Application app){
		// Only init changes this flag, so logging can only be switched by the asset file.
		Log.debuggable = readDebugConfig(app);
	}
	
	/** 读配置文件*/
	private static boolean readDebugConfig(Application app){
		String result ="";
		try{
			AssetManager am = app.getAssets();
			InputStream is = am.open("Log.ini");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			result =  new String(buffer, "UTF-8");
		}catch(Exception e){
			i(e.getMessage());
		}
		// A missing, unreadable or empty file turns logging off, and so does content exactly equal
		// to "false". Any other content, such as "true" or "false\n", leaves it on.
		return !TextUtils.isEmpty(result) && !result.equals("false");
	}
	
	/** 判断是否可以输出日志*/
	public static boolean isDebuggable(){
		return debuggable;
	}
	
	/** 日志信息添加当前的方法名和行号*/
	private static String formatMessage(String msg){
		StringBuffer buffer = new StringBuffer();
		buffer.append("methodName : " + methodName);
		buffer.append("(" + fileName + ":" + lineNumber + ")" 
		          + "---");
		buffer.append("\t"+msg);
		return buffer.toString();
	}
	
	/** 记录方法调用信息*/
	private static void recordCaller(StackTraceElement[] stack){
		// Index 0 is the Log method that created the Throwable, so index 1 is the code that called
		// it.
		fileName = stack[1].getFileName();
		methodName = stack[1].getMethodName();
		lineNumber = stack[1].getLineNumber();
	}
	
	public static void e(String msg) {//以级别为    E  的形式输出LOG
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		android.util.Log.e(tag, formatMessage(msg));
	}
	
	public static void e(String TAG , String msg) {//以级别为    E  的形式输出LOG
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		
		// A null or empty TAG falls back to the default tag.
		if(!TextUtils.isEmpty(TAG)){
			android.util.Log.e(TAG, formatMessage(msg));
		}else{
			android.util.Log.e(tag, formatMessage(msg));
		}
	}

	public static void i(String msg) {
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		android.util.Log.i(tag, formatMessage(msg));
	}
	
	public static void i(String TAG, String msg) {
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		if(!TextUtils.isEmpty(TAG)){
			android.util.Log.i(TAG, formatMessage(msg));
		}else{
			android.util.Log.i(tag, formatMessage(msg));
		}
	}

	public static void d(String msg) {//以级别为  d的形式输出LOG
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		android.util.Log.d(tag, formatMessage(msg));
	}

	public static void v(String msg) {
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		android.util.Log.v(tag, formatMessage(msg));
	}
	
	public static void w(String msg) {
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		android.util.Log.w(tag, formatMessage(msg));
	}

	public static void wtf(String msg) {
		if (!isDebuggable()) {return;}
		
		recordCaller(new Throwable().getStackTrace());
		android.util.Log.wtf(tag, formatMessage(msg));
	}
}
