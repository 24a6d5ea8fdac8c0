/*
 * Capture settings read by MediaPickerActivity.startCapture; the authority must match a
 * FileProvider, or getUriForFile fails.
 */
package com.talberel.mediachoose.ui.matisse.model.capture;

/**
 * 拍照配置：isPublic 为 true 时照片存到公共图片目录，否则存到应用自己的图片目录；
 * authority 为共享照片文件的 FileProvider
 */
public class CaptureConfig {
    public final boolean isPublic;
    public final String authority;

    public CaptureConfig(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
