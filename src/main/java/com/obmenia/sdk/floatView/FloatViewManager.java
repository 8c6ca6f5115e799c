package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmenia.connect.LoginManager;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.RUtils;

/**
 * The float button over the game's activity (the one LoginManager was given), once a player has
 * logged in and unless the game turned it off (BeApi.hideFloatView). Tapping it opens the user
 * centre.
 */
public class FloatViewManager {
    private static FloatViewManager instance;
    private View floatView;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void show() {
        final Activity activity = LoginManager.getInstance().getActivity();
        if (!BaseInfo.isShowFloatView || activity == null || activity.isFinishing()) {
            return;
        }
        if (floatView != null && floatView.getContext() == activity) {
            return;
        }
        hide();
        Log.i("show float view");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        floatView = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout", "buer_float_view"), decor, false);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getFragmentManager().findFragmentByTag("userCenterDialog") == null) {
                    new UserCenterDialog().show(activity.getFragmentManager(), "userCenterDialog");
                }
            }
        });
        decor.addView(floatView);
    }

    public void hide() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /** The game's activity is pausing: the button leaves it, and BeApi.onResume shows it again. */
    public void pause() {
        hide();
    }
}
