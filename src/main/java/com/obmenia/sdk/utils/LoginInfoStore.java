/*
 * Keeps a history of login accounts and their remembered passwords in a JSON file under the app's
 * internal files directory. The most recent login is also stored in shared preferences through
 * RUtils. saveLogin updates those preferences, moves the account to the end of the history and
 * rewrites the file; removeLogin and hasLogin read and scan the same file. The file is a JSON
 * array of one-key objects mapping account to password. getCurrentLoginInfo chooses between the
 * preference entry and the last history entry.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取、保存历史账号密码
 */
public class LoginInfoStore {


    //加载读取历史账号密码
    public static List<LoginInfo> loadLoginInfos(Context context) {
        // Creates the directory and an empty file on first use, so a missing history gives an
        // empty list rather than an error; the reading steps are the same as in readLoginFile.
        File accountDir;
        File accountFile;
        //将文件储存在内部Files中，不放在其他应用可读的外部SDcard
        accountDir = new File( context.getFilesDir() + "/logininfo");
        accountFile = new File(accountDir, "logininfo.ini");
        String mInfos = "";
        try {
            if (!accountDir.exists()) {
                accountDir.mkdirs();
            }
            if (!accountFile.exists()) {
                accountFile.createNewFile();
            }
            BufferedReader bReader = new BufferedReader(new FileReader(accountFile));
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine drops line breaks; the JSON written by serializeLoginInfos is compact and
            // has none outside escaped values, so nothing is lost.
            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }
            mInfos = sb.toString();
            bReader.close();
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
        List<LoginInfo> mLoginInfos = new ArrayList<>();
        // Empty text skips parsing; a malformed file also gives an empty list, because
        // parseLoginInfos catches JSONException.
        if (!TextUtils.isEmpty(mInfos)) {
            mLoginInfos = parseLoginInfos(mInfos);
        }
        return mLoginInfos;
    }


    public static void saveLogin(Context context, String account, String psw, boolean isSave) {
        // Blanking the password first means the comparison below, the preferences and the history
        // file all see an empty string when remembering is off.
        if (!isSave) {
            psw = ""; //不记住密码时，密码不存入偏好与历史文件
        }
        // Nothing is written when the account, password and remember flag all equal the stored
        // preferences; for example, logging in again with the same saved details leaves the file
        // untouched.
        if (!account.equals(RUtils.getStringKeyForValue(context, "buer_account"))
                || !psw.equals(RUtils.getStringKeyForValue(context, "buer_password"))
                || isSave != RUtils.getStringKeyForBoolValue(context, "buer_issave")) {

            RUtils.setSharePreferences(context, "buer_account", account);
            RUtils.setSharePreferences(context, "buer_password", psw);
            RUtils.setSharePreferences(context, "buer_issave", isSave);

            // On a fresh file this returns an empty string, not null; parsing it fails inside
            // parseLoginInfos and gives an empty list.
            String strInfos = readLoginFile(context);

            List<LoginInfo> infos;
            if (strInfos != null) {
                infos = parseLoginInfos(strInfos);
            } else {
                infos = new ArrayList<LoginInfo>();
            }

            List<LoginInfo> newInfos = new ArrayList<>();
            LoginInfo info = new LoginInfo();
            info.setU(account);
            info.setP(psw);
            newInfos.add(info);
            // Removes this account's earlier entry so that only the entry appended below
            // represents it.
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getU().equals(account)) {
                    infos.remove(i);
                }
            }
            // Appending puts the newest login last: a history of [a, b] followed by a login as a
            // becomes [b, a].
            infos.addAll(newInfos);
            writeLoginFile(context, serializeLoginInfos(infos));
        }
    }


    public static void removeLogin(Context context, String account) {
        Log.i("account : " + account);

        String strInfos = readLoginFile(context);
        List<LoginInfo> infos = null;
        // An empty file means there is no history and nothing to remove.
        if (!TextUtils.isEmpty(strInfos)) {
            infos = parseLoginInfos(strInfos);
        }
        if (infos == null) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getU().equals(account)) {
                Log.i("for account : " + account);
                // If this is the account remembered in preferences, its account and password there
                // are also blanked, so getCurrentLoginInfo falls back to the history.
                clearSharedAccount(account);
                infos.remove(i);
                // Stops at the first match; the file is rewritten even when no entry matched.
                break;
            }
        }
        writeLoginFile(context, serializeLoginInfos(infos));
    }

    public static boolean hasLogin(Context context, String account) {
        Log.i("account : " + account);
        String strInfos = readLoginFile(context);
        List<LoginInfo> infos = null;
        if (!TextUtils.isEmpty(strInfos)) {
            infos = parseLoginInfos(strInfos);
        } else {
            return false;
        }

        for (int i = 0; i < infos.size(); i++) {
            // The match is exact and case-sensitive, using String.equals.
            if (infos.get(i).getU().equals(account)) {
                Log.i("for account : " + account);
                return true;
            }
        }
        return false;
    }


    /**
     * 清除该账号的共享数据
     */
    private static void clearSharedAccount(String account) {
        // Uses the application context from BeSdk rather than a caller's Context; the remember
        // flag is left unchanged.
        if (account.equals(RUtils.getStringKeyForValue(BeSdk.getInstance().getApplication(), "buer_account"))) {
            Log.i("account.equals(buer_ACCOUNT)");
            RUtils.setSharePreferences(BeSdk.getInstance().getApplication(), "buer_account", "");
            RUtils.setSharePreferences(BeSdk.getInstance().getApplication(), "buer_password", "");
        }
    }

    /**
     * 通过输入流来读取本地文件
     *
     * @return String
     */
    private static String readLoginFile(Context context) {

        File accountDir;
        File accountFile;

        //将文件储存在内部Files中，不放在其他应用可读的外部SDcard
        accountDir = new File( context.getFilesDir() + "/logininfo");
        accountFile = new File(accountDir, "logininfo.ini");
        String mInfos = "";
        try {
            if (!accountDir.exists()) {
                accountDir.mkdirs();
            }
            if (!accountFile.exists()) {
                accountFile.createNewFile();
            }
            BufferedReader bReader = new BufferedReader(new FileReader(accountFile));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }
            mInfos = sb.toString();
            bReader.close();
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
        // Returns an empty string when the file is new, empty or unreadable, so the result is
        // never null.
        return mInfos;
    }


    /**
     * 通过文件流来写入登陆数据
     */
    private static void writeLoginFile(Context context, String strLoginInfos) {
        File accountDir;
        File accountFile;
        //将文件储存在内部Files中，不放在其他应用可读的外部SDcard
        accountDir = new File( context.getFilesDir() + "/logininfo");
        accountFile = new File(accountDir, "logininfo.ini");
        try {
            if (!accountDir.exists()) {
                accountDir.mkdirs();
            }
            if (!accountFile.exists()) {
                accountFile.createNewFile();
            }
            // FileOutputStream truncates the file, so each write replaces the whole history.
            try (FileOutputStream fileOutStream = new FileOutputStream(accountFile)) {
                fileOutStream.write(strLoginInfos.getBytes());
            }
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }


    /**
     * 把文件字符串解析成LoginInfo的List
     *
     * @param strLoginInfos ---> [{"account":"password"}]
     * @return List<LoginInfo>
     */
    static List<LoginInfo> parseLoginInfos(String strLoginInfos) {
        // Each key of each object becomes one entry, in array order. For example,
        // [{"u1":"p1"},{"u2":"p2"}] gives u1/p1 and then u2/p2. A parse error partway through
        // keeps the entries already read.
        List<LoginInfo> mLoginInfos = new ArrayList<>();
        try {
            JSONArray mJSONArray = new JSONArray(strLoginInfos);
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject mJSONObject = mJSONArray.getJSONObject(i);
                JSONArray mJSONNames = mJSONObject.names();
                if (mJSONNames != null) {
                    for (int j = 0; j < mJSONNames.length(); j++) {
                        LoginInfo mLoginInfo = new LoginInfo();
                        String name = mJSONNames.getString(j);
                        String psw = mJSONObject.getString(name);
                        mLoginInfo.setU(name);
                        mLoginInfo.setP(psw);
                        mLoginInfos.add(mLoginInfo);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage().toString());
            Log.e("get infomap exception , e : " + e);
        }
        return mLoginInfos;
    }

    /***
     * 把list<LoginInfo>  序列化成JSON字符串
     * @param mLoginInfos
     * @return
     */
    private static String serializeLoginInfos(List<LoginInfo> mLoginInfos) {
        JSONArray mJSONArray = new JSONArray();
        for (int i = 0; i < mLoginInfos.size(); i++) {
            // A separate one-key object per entry keeps the list order through the array, which a
            // single JSON object would not guarantee.
            JSONObject mJSONObject = new JSONObject();
            try {
                mJSONObject.put(mLoginInfos.get(i).getU(), mLoginInfos.get(i).getP());
            } catch (JSONException e) {
                Log.e(e.getMessage().toString());
                e.printStackTrace();
            }
            mJSONArray.put(mJSONObject);
        }
        return mJSONArray.toString();
    }

    /**
     * 获得上一次登录的账号信息
     *
     * @param context
     * @return
     */
    public static LoginInfo getCurrentLoginInfo(Context context, List<LoginInfo> mLoginInfos) {
        LoginInfo info = new LoginInfo();
        boolean isSave = false;
        String account = RUtils.getStringKeyForValue(context, "buer_account");
        String psw = RUtils.getStringKeyForValue(context, "buer_password");
        isSave = RUtils.getStringKeyForBoolValue(context, "buer_issave");

        //本地有保存上个账户信息
        if (!TextUtils.isEmpty(account) && (!TextUtils.isEmpty(psw) || !isSave)) {
            info.setU(account);
            if (isSave) {
                info.setP(psw);
            } else {
                // When remembering is off, the account is offered with an empty password.
                info.setP("");
            }
        } else { //否则获取最后一个历史账号
            if (mLoginInfos != null && mLoginInfos.size() > 0) {
                // The last entry is the most recently saved login, because saveLogin appends; a
                // null or empty list leaves a blank LoginInfo.
                info = mLoginInfos.get(mLoginInfos.size() - 1);
            }
        }
        return info;
    }
}
