/*
 * Loads a downsampled thumbnail into an ImageView. The view is tagged with its Uri and cleared,
 * then a shared two-thread pool decodes the image. The bitmap is posted back to the view only if
 * the tag still names the same Uri. Nothing is cached, so each new binding decodes again.
 */
package com.talberel.mediachoose.ui.matisse.loader.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缩略图加载：后台按目标尺寸采样解码，再回到主线程显示
 */
public class DefaultImageEngine {
    /**
     * This pool is static and shared by every engine, so at most two decodes run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public void loadThumbnail(Context context, final int resize, final ImageView imageView, final Uri uri) {
        // If the same Uri is already shown, the load is skipped, so notifyDataSetChanged does not
        // reload visible cells.
        if (uri.equals(imageView.getTag()) && imageView.getDrawable() != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        imageView.setTag(uri);
        imageView.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(appContext, uri, resize);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 单元格已被复用给别的图片时不再显示
                        if (bitmap != null && uri.equals(imageView.getTag())) {
                            // A null bitmap from a failed decode leaves the cell blank.
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the bounds first, then opens a new stream for the real decode, because the first pass
     * has used up the stream.
     */
    private static Bitmap decode(Context context, Uri uri, int resize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // The sample doubles while both halved sides stay at or above resize. For example,
            // 4000x3000 with a resize of 135 stops at sample 16 (about 250x187), because 4000/32 =
            // 125 is below 135.
            while (options.outWidth / (sample * 2) >= resize && options.outHeight / (sample * 2) >= resize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure returns null, which the loader treats as nothing to show.
            e.printStackTrace();
            return null;
        }
    }
}
