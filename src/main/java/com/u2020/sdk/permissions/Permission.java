/*
 * Immutable value holding one permission's name, whether it was granted, and whether a rationale
 * should be shown. The two-argument constructor sets the rationale flag to false. equals and
 * hashCode both use all three fields, so two results for the same name with different flags are
 * unequal.
 */
package com.u2020.sdk.permissions;

public class Permission {

  /**
   * 权限名称
   */
  public final String name;

  /**
   * 是否授予权限
   */
  public final boolean granted;

  /**
   * 是否需要给用户解释权限的作用
   */
  public final boolean shouldShowRequestPermissionRationale;

  /**
   * 默认没有解释权限的作用
   *
   * @param name 权限名称
   * @param granted 是否授予权限
   */
  public Permission(String name, boolean granted) {
    this(name, granted, false);
  }

  /**
   * 创建当前一个对象，记录权限信息
   *
   * @param name 权限名称
   * @param granted 是否授予权限
   * @param shouldShowRequestPermissionRationale 是否需要给用户解释权限的作用
   */
  public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
    this.name = name;
    this.granted = granted;
    this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
  }

  /**
   * Equality checks getClass rather than instanceof, so a subclass instance never equals a plain
   * Permission. A null name throws here, because name is dereferenced.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Permission permission = (Permission) o;
    return granted == permission.granted //
        && shouldShowRequestPermissionRationale == permission.shouldShowRequestPermissionRationale //
        && name.equals(permission.name);
  }

  @Override public int hashCode() {
    // Uses the usual multiplier of 31: for a name hash h with granted true and rationale false,
    // the result is (31*h + 1) * 31.
    int result = name.hashCode();
    result = 31 * result + (granted ? 1 : 0);
    result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
    return result;
  }

  @Override public String toString() {
    return "Permission{" +
        "name='" + name + '\'' +
        ", granted=" + granted +
        ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
        '}';
  }
}
