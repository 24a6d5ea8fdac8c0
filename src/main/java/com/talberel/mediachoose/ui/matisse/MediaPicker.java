/*
 * Chained setters collect the picker settings. forResult stores this object in the static current
 * field and starts MediaPickerActivity, which reads the package-private fields directly. The
 * activity returns the chosen Uris as a parcelable list under EXTRA_RESULT_SELECTION, which
 * obtainResult reads back in the caller's onActivityResult. By default every image type is listed,
 * one item can be selected, and thumbnails are half a cell wide.
 */
package com.talberel.mediachoose.ui.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.talberel.mediachoose.ui.matisse.loader.impl.DefaultImageEngine;
import com.talberel.mediachoose.ui.matisse.model.capture.CaptureConfig;

import java.util.List;
import java.util.Set;

/**
 * 图片选择器入口：MediaPicker.from(activity).choose(...)...forResult(requestCode)，
 * 结果用 obtainResult(data) 取出所选图片的 Uri
 */
public final class MediaPicker {
    /**
     * MediaPickerActivity.finishWithResult writes under this key, so both sides must use this
     * constant.
     */
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    /** 正在打开的选择器的配置，由 MediaPickerActivity 读取 */
    static MediaPicker current;

    private Activity activity;
    Set<MediaType> mediaTypes = MediaType.ofImage();
    boolean countable;
    CaptureConfig captureConfig;
    /**
     * 0 means unset, and the activity then uses 3 columns.
     */
    int gridExpectedSize;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    float thumbnailScale = 0.5f;
    boolean showSingleMediaType;
    boolean capture;
    int maxSelectable = 1;
    DefaultImageEngine imageEngine = new DefaultImageEngine();

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker from(Activity activity) {
        return new MediaPicker(activity);
    }

    /**
     * Reads the list that finishWithResult put in; after a camera capture it holds only the one
     * photo Uri.
     */
    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
    }

    public MediaPicker choose(Set<MediaType> mediaTypes) {
        this.mediaTypes = mediaTypes;
        return this;
    }

    /** true：已选图片上显示选中序号；false：显示勾 */
    public MediaPicker countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public MediaPicker captureStrategy(CaptureConfig captureConfig) {
        this.captureConfig = captureConfig;
        return this;
    }

    /** 期望的格子边长（px），决定列数 */
    public MediaPicker gridExpectedSize(int size) {
        this.gridExpectedSize = size;
        return this;
    }

    /** ActivityInfo.SCREEN_ORIENTATION_* */
    public MediaPicker restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /** 缩略图相对格子边长的比例 */
    public MediaPicker thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    /** true：只列出 choose 的类型；false：列出全部图片 */
    public MediaPicker showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /** 第一格为拍照入口（需 captureStrategy） */
    public MediaPicker capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public MediaPicker maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public MediaPicker imageEngine(DefaultImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /**
     * current is set before the activity starts, so the new activity's onCreate finds it. Clearing
     * activity drops this object's reference to the caller while current keeps the picker alive.
     */
    public void forResult(int requestCode) {
        Activity from = activity;
        activity = null;
        current = this;
        from.startActivityForResult(new Intent(from, MediaPickerActivity.class), requestCode);
    }
}
