package com.u2020.sdk.permissions;

/**
 * 权限请求的结果回调类
 */
public abstract class PermissionsObserver2 implements PermissionsObserver {

  /**
   * 处理结果回调
   */
  public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
