/*
 * ImageCompressor calls onStart, then onSuccess or onError, once for each loaded Uri.
 */
package com.talberel.mediachoose.media.compress.image;

import android.net.Uri;

/**
 * 压缩回调，均在主线程
 */
public interface CompressListener {
    void onStart();

    void onSuccess(Uri uri);

    void onError(Throwable e);
}
