package com.u2020.sdk.permissions;

/**
 * 权限请求的观察者
 */
public interface PermissionsObserver {

  /**
   * 每个权限的结果
   */
  void onNext(Permission permission);

  /**
   * 本次请求的所有权限都已回调
   */
  void onComplete(String message);

  /**
   * 请求结束，可以继续
   */
  void onGranted();
}
