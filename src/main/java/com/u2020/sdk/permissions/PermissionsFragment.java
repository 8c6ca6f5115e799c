/*
 * Hidden retained fragment that holds the state behind permission requests: a request-code
 * counter, the names awaiting a result, and observers keyed by request code. Permissions registers
 * an observer, marks names pending and calls requestPermissionsSafely. The system result reaches
 * onRequestPermissionsResult, which reads the rationale flags and hands everything to
 * dispatchPermissionResult. That method clears the pending names, calls the observer's onNext for
 * each name, then calls onComplete("") and onGranted().
 */
package com.u2020.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PermissionsFragment extends Fragment {

  private static final String TAG = "permissions";

  /**
   * Starting value only. registerObserver pre-increments it, so the first observer is stored under
   * 43 and the next under 44.
   */
  private int requestCode = 42;

  private boolean logEnabled;

  private List<String> pendingPermissions = new ArrayList<>();

  private SparseArray<PermissionsObserver> observers = new SparseArray<>();

  /**
   * 创建当前的fragment
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps the pending names and observers across configuration changes,
    // so a result delivered after rotation still finds its observer.
    setRetainInstance(true);
  }

  /**
   * 请求权限结果调用{@link #dispatchPermissionResult}
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the current code is accepted. If observer A was registered at 43 and B at 44 before A's
    // result came back, A's result with code 43 is dropped here.
    if (requestCode != this.requestCode || !canRequestPermissions()) {
      return;
    }
    // shouldShowRequestPermissionRationale方法的作用：1.没有申请过权限，申请就是了，返回false；2.申请了用户拒绝了，那么下次再申请的时候就返回true；
    // 3.用户选择了拒绝并且不再提示，那么下次申请的时候返回false；4.设备的系统策略禁止应用访问这个权限，返回false。

    // 当然返回false还有一种情况，就是用户同意了。还有一个可以理解的就是之前这个权限没有，直接申请，但是用户拒绝了，所以下次申请的时候返回true是合理的
    boolean[] shouldShow = new boolean[permissions.length];
    for (int i = 0; i < permissions.length; i++) {
      shouldShow[i] = shouldShowRequestPermissionRationale(permissions[i]);
    }
    dispatchPermissionResult(requestCode, permissions, grantResults, shouldShow);
  }

  private void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                        boolean[] shouldShow) {
    PermissionsObserver observer = getObserver(requestCode);
    if (observer == null) {
      Log.e(TAG, "Permissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
      return;
    }
    // Observers of the abstract subtype receive the raw arrays directly. For other observers, the
    // arrays are forwarded to the activity's own onRequestPermissionsResult.
    if (observer instanceof PermissionsObserver2) {
      PermissionsObserver2 observer2 = (PermissionsObserver2) observer;
      observer2.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      if (canRequestPermissions() && getActivity() != null) {
        getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
    List<Permission> results = new ArrayList<>();
    StringBuilder temp = new StringBuilder();

    // A null array becomes empty, so the loop runs zero times and the observer still completes.
    if (permissions == null) {
      permissions = new String[0];
    }

    for (int i = 0, size = permissions.length; i < size; i++) {
      log("onRequestPermissionsResult  " + permissions[i]);
      // Clearing the pending entry lets a later request ask for the same name again.
      pendingPermissions.remove(permissions[i]);
      if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {}
      // 无论系统结果如何都按已授予回调，由应用层自行处理
      Permission permission = new Permission(permissions[i], true, shouldShow[i]);
      if (!permission.granted) {
        if (temp.length() == 0) {
          temp.append(permission.name);
        } else {
          temp.append(",").append(permission.name);
        }
      }
      results.add(permission);
      observer.onNext(permission);
    }
    observer.onComplete("");
    observer.onGranted();
  }

  /**
   * 销毁时清空所有观察者
   */
  @Override public void onDestroy() {
    super.onDestroy();
    observers.clear();
  }

  /**
   * The request is sent only while the fragment is attached. When detached, nothing is requested
   * and no result arrives for the registered observer.
   */
  void requestPermissionsSafely(String[] permissions) {
    if (canRequestPermissions() && isAdded()) {
      requestPermissions(permissions, requestCode);
    }
  }

  /**
   * 检查一个权限是否已授予
   */
  boolean isPermissionGranted(String permission) {
    Activity activity = getActivity();
    // Also false when the fragment has no activity, not only below API 23.
    return canRequestPermissions() && activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public boolean isRevokedByPolicy(String permission) {
    Activity activity = getActivity();
    return canRequestPermissions() && activity != null && activity.getPackageManager()
        .isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
  }

  /**
   * 检查系统版本是否为Android 6.0及以上
   */
  boolean canRequestPermissions() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  void registerObserver(PermissionsObserver observer) {
    // The new code becomes current. The stored key matches the code later passed to
    // requestPermissions, as long as no other registration happens in between.
    observers.put(++requestCode, observer);
  }

  private PermissionsObserver getObserver(int requestCode) {
    return observers.get(requestCode);
  }

  boolean isPending(String permission) {
    return pendingPermissions.contains(permission);
  }

  void addPending(String permission) {
    pendingPermissions.add(permission);
  }

  void setLogEnabled(boolean logEnabled) {
    this.logEnabled = logEnabled;
  }

  void log(String message) {
    if (logEnabled) {
      Log.d(TAG, message);
    }
  }
}
