/*
 * Holds permission name strings as constants in a nested class, so other code can refer to each
 * one by field name.
 */
package com.dravozo.aike;

public final class Manifest {
  public static final class permission {
    /**
     * These compile-time constants are copied into calling classes, so callers must be recompiled
     * after a value changes.
     */
    public static final String PROCESS_PUSH_MSG = "com.dravozo.aike.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.dravozo.aike.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.dravozo.aike.permission.PUSH_WRITE_PROVIDER";

    /**
     * xiaomi 推送权限
     */
    public static final String MIPUSH_RECEIVE = "com.dravozo.aike.permission.MIPUSH_RECEIVE";

    /**
     * Unlike its neighbours, this name puts the package name at the end.
     */
    public static final String aike = "getui.permission.GetuiService.com.dravozo.aike";
    public static final String bridge = "com.dravozo.aike.andpermission.bridge";

  }
}
