/*
 * Requests Android runtime permissions through a hidden retained fragment, which it finds or adds
 * under the tag "permissions" and then reuses for checks, pending tracking and observer callbacks.
 * ensureEach first runs a guideline step loaded by reflection. If the stored
 * "PermissionsRequested" flag is unset, it then reports each granted or policy-revoked permission
 * through onNext and asks the fragment to request the rest. On later calls, below Android 6.0, or
 * when nothing is left to request, the observer only gets onComplete("") and then onGranted(). The
 * supplier creates the fragment on first use.
 */
package com.u2020.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obmenia.sdk.utils.SPUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理类
 */
public class Permissions {

  @FunctionalInterface
  public interface FragmentSupplier<V> {
    V get();
  }

  /**
   * Every use goes through get(), which builds the fragment on first use. The Fragment constructor
   * assigns this only on API 17 and above.
   */
  FragmentSupplier<PermissionsFragment> fragmentSupplier;
  private static final String FRAGMENT_TAG = "permissions";

  public Permissions(Activity activity) {
    fragmentSupplier = createFragmentSupplier(activity.getFragmentManager());
  }

  /**
   * The child fragment manager nests the helper fragment under the given fragment instead of its
   * activity.
   */
  public Permissions(Fragment fragment) {
    if (isJellyBeanMR1()) {
      fragmentSupplier = createFragmentSupplier(fragment.getChildFragmentManager());
    }
  }

  // 先经sdk协议引导；只在首次调用时请求系统权限，之后直接回调完成
  public void ensureEach(PermissionsObserver observer, final String... permissions) {
    // Calling get() here adds the fragment before anything else runs. Its activity is the context
    // for both the guideline and the stored flag.
    showGuideline(fragmentSupplier.get().getActivity(), new Runnable() {
      @Override public void run() {
        // The flag is one stored boolean with no permission names. Once any call has requested, a
        // later call with different permissions skips the system dialog; for example, CAMERA then
        // LOCATION gives an immediate onComplete/onGranted for LOCATION.
        if (!isRequested(fragmentSupplier.get().getActivity())) {
          requestPermissions(observer, permissions);
          // The flag is set as soon as the request is issued, before any result arrives, so a
          // denied or dismissed dialog still counts as requested.
          setRequested(fragmentSupplier.get().getActivity());
        } else {
          observer.onComplete("");
          observer.onGranted();
        }
      }
    });
  }

  private void requestPermissions(PermissionsObserver observer, final String... permissions) {
    // A null or empty array, or an API level below 23, skips to the completion callbacks in the
    // else branch.
    if (isMarshMallow() && null != permissions && 0 != permissions.length) {
      if (observer != null) {
        // Registering increments the fragment's request code. The request sent below uses that
        // same current code, and that is how the result is routed to this observer.
        fragmentSupplier.get().registerObserver(observer);
      }
      List<String> unrequestedPermissions = new ArrayList<>();
      StringBuilder temp = new StringBuilder();
      for (String permission : permissions) {
        fragmentSupplier.get().log("Requesting permission " + permission);
        if (isGranted(permission)) {
          Permission p = new Permission(permission, true, false);
          if (observer != null) {
            observer.onNext(p);
          }
        } else {
          if (temp.length() == 0) {
            temp.append(permission);
          } else {
            temp.append(",").append(permission);
          }
          // A permission revoked by device policy is reported as not granted and is never put into
          // the system request.
          if (isRevoked(permission)) {
            fragmentSupplier.get().log("Requesting permission isRevoked" + permission);
            if (observer != null) {
              Permission p = new Permission(permission, false, false);
              observer.onNext(p);
            }
          } else {
            // Skips names still waiting for a result from an earlier request. The fragment removes
            // them from the pending list when results arrive, so they can be asked again later.
            if (!fragmentSupplier.get().isPending(permission)) {
              unrequestedPermissions.add(permission);
              fragmentSupplier.get().addPending(permission);
            }
          }
        }
      }
      // Also reached when every name was granted, revoked or already pending. The observer then
      // completes at once, without a dialog.
      if (unrequestedPermissions.isEmpty()) {
        if (observer != null) {
          observer.onComplete("");
          observer.onGranted();
        }
      } else {
        requestPermissionsFromFragment(unrequestedPermissions.toArray(new String[0]));
      }
    } else if (observer != null) {
      observer.onComplete("");
      observer.onGranted();
    }
  }

  private void requestPermissionsFromFragment(String[] permissions) {
    if (isMarshMallow() && fragmentSupplier != null) {
      fragmentSupplier.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
      fragmentSupplier.get().requestPermissionsSafely(permissions);
    }
  }

  /**
   * The supplier caches the fragment after the first synchronized lookup, so repeated get() calls
   * return one instance and enable logging only once.
   */
  private FragmentSupplier<PermissionsFragment> createFragmentSupplier(final FragmentManager fragmentManager) {
    return new FragmentSupplier<PermissionsFragment>() {
      private PermissionsFragment fragment;

      @Override public PermissionsFragment get() {
        return getFragment();
      }

      public synchronized PermissionsFragment getFragment() {
        if (fragment == null) {
          fragment = findOrCreateFragment(fragmentManager);
          fragment.setLogEnabled(true);
        }
        return fragment;
      }
    };
  }

  /**
   * Reuses a fragment already registered under the tag. A new one is committed at once so it is
   * attached before use: commitNow on API 24 and above, otherwise commit followed by
   * executePendingTransactions. The state-loss variants let this run even after state is saved.
   */
  private PermissionsFragment findOrCreateFragment(FragmentManager fragmentManager) {
    PermissionsFragment frag = (PermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    boolean isNewInstance = frag == null;
    if (isNewInstance) {
      frag = new PermissionsFragment();
      FragmentTransaction transaction = fragmentManager.beginTransaction().add(frag, FRAGMENT_TAG);
      if (isNougat()) {
        transaction.commitNowAllowingStateLoss();
      } else {
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
      }
    }
    return frag;
  }

  public boolean isGranted(String permission) {
    // Below API 23 permissions are granted at install time, so every permission counts as granted
    // here and none counts as revoked.
    return !isMarshMallow() || fragmentSupplier.get().isPermissionGranted(permission);
  }

  public boolean isRevoked(String permission) {
    return isMarshMallow() && fragmentSupplier.get().isRevokedByPolicy(permission);
  }

  public static boolean isMarshMallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isNougat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean isJellyBeanMR1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  /**
   * The default is false, so on a fresh install the first ensureEach call performs a real request.
   */
  public static boolean isRequested(Context context) {
    return (Boolean) SPUtils.get(context, "PermissionsRequested", false);
  }

  public static void setRequested(Context context) {
    SPUtils.put(context, "PermissionsRequested", true);
  }

  /**
   * 通过反射弹出sdk的协议引导，协议结束后执行runnable
   */
  private void showGuideline(Activity activity, Runnable runnable) {
    // A one-element array lets the handler record, from inside the anonymous class, whether the
    // continuation has already run.
    final boolean[] ran = {false};
    try {
      Class sdkCls = Class.forName("com.obmenia.sdk.permission.ProtocolGuideline");
      Class runnableCls = Class.forName("java.lang.Runnable");

      Method method = sdkCls.getMethod("showOnlyBySdk", Activity.class, runnableCls);
      // A dynamic proxy implements Runnable, so the reflectively found method receives a plain
      // Runnable. Any method invoked on the proxy runs the continuation.
      Object runnableObj = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ runnableCls }, new InvocationHandler() {
        @Override public Object invoke(Object proxy, Method method, Object[] args) {
          ran[0] = true;
          runnable.run();
          return null;
        }
      });
      method.invoke(null, activity, runnableObj);
    } catch (Throwable e) {
      // 协议引导不可用时直接继续
      if (!ran[0]) {
        runnable.run();
      }
    }
  }
}
