/*
 * Gives the host an adapter whose calls are forwarded to the shared Tsdk singleton, which is
 * initialised when this adapter is constructed. isSupportMethod checks a requested method type
 * against a comma-separated list configured for the application.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.utils.Arrays;
import com.obmenia.sdk.utils.CommonUtils;

import java.util.ArrayList;

public class UserAdapter extends com.obmenia.UserAdapter {
    public UserAdapter(Activity activity) {
        // Constructing the adapter triggers initSDK on the singleton with the host's SDKParams,
        // before any call is forwarded.
        Tsdk.getInstance().initSDK(activity, BeSdk.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        super.login();
        Tsdk.getInstance().loginSDK();
    }

    @Override
    public void logout() {
        super.logout();
        Tsdk.getInstance().logoutSDK();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        super.submitExtraData(extraData);
        Tsdk.getInstance().submitExtraData(extraData);
    }


    @Override
    public void exit() {
        super.exit();
        Tsdk.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String type) {
        // For example, "login,logout,pay" yields login, logout and pay; a string with no comma
        // becomes a single entry.
        String types = CommonUtils.getControlType(BeSdk.getInstance().getApplication());
        ArrayList<String> typs = new ArrayList<>();
        // split the comma-separated list of supported methods
        while (types.contains(",")) {
            String typ = types.substring(0, types.indexOf(","));
            types = types.substring(types.indexOf(",") + 1, types.length());
            typs.add(typ);
        }
        // Adds the part after the last comma, or the whole string when there was no comma.
        typs.add(types);
        String[] array = new String[typs.size()];
        for (int j = 0; j < typs.size(); j++) {
            array[j] = typs.get(j);
        }
        return Arrays.contain(array, type);
    }
}
