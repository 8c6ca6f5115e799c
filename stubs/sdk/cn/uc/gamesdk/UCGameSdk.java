/*
 * Stand-in for the UC (九游) game SDK, a channel's sign-in and billing SDK that is not served:
 * only the members the channel adapter (com.obmenia.third.Tsdk) calls. Like the real one it
 * answers through events, delivered on the main thread to each registered receiver's
 * @Subscribe(event = N) method: 1 init done (2 init failed), 4 login done with a session id it
 * makes (5 login failed), 7 order created, 15 exit confirmed, 16 exit cancelled. Its login and
 * exit windows are plain dialogs that the player answers. It takes no money: an order it creates
 * stays unpaid, and it never notifies the order's notifyUrl.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static UCGameSdk sdk;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Map<String, SDKParams> received = new ConcurrentHashMap<>();
    private boolean inited;
    /** The signed-in player's session, null while nobody is signed in. */
    private String sid;
    private int orders;

    public static synchronized UCGameSdk defaultSdk() {
        if (sdk == null) {
            sdk = new UCGameSdk();
        }
        return sdk;
    }

    /** The parameters of the last call of that name (initSdk, login, pay, submitRoleData ...). */
    public SDKParams received(String call) {
        return received.get(call);
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("initSdk needs the game's activity");
        }
        record("initSdk", params);
        Object game = params == null ? null : params.get("gameParams");
        if (game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0) {
            inited = true;
            post(1, null);
        } else {
            post(2, "gameId 无效");
        }
    }

    /** Shows the sign-in window; the player signs in (event 4) or closes it (event 5). */
    public void login(Activity activity, SDKParams params) {
        record("login", params);
        if (!inited) {
            post(5, "未初始化");
            return;
        }
        ask(activity, "九游账号登录", "登录", "取消", new Runnable() {
            @Override
            public void run() {
                if (sid == null) {
                    sid = "uc" + UUID.randomUUID().toString().replace("-", "");
                }
                post(4, sid);
            }
        }, new Runnable() {
            @Override
            public void run() {
                post(5, "用户取消登录");
            }
        });
    }

    public void logout(Activity activity, SDKParams params) {
        record("logout", params);
        sid = null;
    }

    /** Shows the exit window: the player leaves the game (event 15) or stays (event 16). */
    public void exit(Activity activity, SDKParams params) {
        record("exit", params);
        ask(activity, "确定要退出游戏吗？", "退出游戏", "继续游戏", new Runnable() {
            @Override
            public void run() {
                post(15, "exit");
            }
        }, new Runnable() {
            @Override
            public void run() {
                post(16, "cancel");
            }
        });
    }

    /** Creates the order (event 7); it stays unpaid. */
    public void pay(Activity activity, SDKParams params) {
        checkSignedIn();
        require(params, "amount", "cpOrderId", "accountId", "notifyUrl", "signType", "sign");
        record("pay", params);
        float amount = Float.parseFloat(String.valueOf(params.get("amount")));
        post(7, new OrderInfo("uc" + (++orders) + "_" + params.get("cpOrderId"), amount, 0, ""));
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        checkSignedIn();
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        record("submitRoleData", params);
    }

    private void checkSignedIn() {
        if (!inited || sid == null) {
            throw new IllegalStateException("not signed in");
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            Object value = params == null ? null : params.get(key);
            if (value == null || String.valueOf(value).isEmpty()) {
                throw new IllegalArgumentException("缺少参数 " + key);
            }
        }
    }

    private void record(String call, SDKParams params) {
        received.put(call, params == null ? new SDKParams() : params);
    }

    private void ask(Activity activity, String message, String yes, String no, final Runnable onYes,
                     final Runnable onNo) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onYes.run();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNo.run();
                    }
                }).show();
    }

    /** Delivers the event later on the main thread, as the SDK does once its own work is done. */
    private void post(final int event, final Object data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    deliver(receiver, event, data);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object data) {
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{data});
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "event " + event + " handler failed", e.getCause());
                } catch (Exception e) {
                    Log.e(TAG, "event " + event + " not delivered", e);
                }
            }
        }
    }
}
