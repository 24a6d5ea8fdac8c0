package app.permission.request.constant;

import android.Manifest;

/**
 * 常用权限组
 */
public class PermissionConstant {
    // 相机
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    // 存储
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
