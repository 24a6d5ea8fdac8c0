/*
 * Chained setters collect a compression job, and launch starts one thread for each loaded Uri.
 * Each thread reads the whole source into memory. If it is small enough the source Uri is returned
 * unchanged; otherwise the image is decoded and re-encoded at halving sizes, and the result is
 * written as a new JPEG in targetDir. Listener calls are posted to the main looper and skipped
 * when no listener is set. The threads read the shared builder fields, so set every field before
 * calling launch.
 */
package com.talberel.mediachoose.media.compress.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：不超过 ignoreBy(KB) 的图片原样返回；更大的按 2 的倍数缩小并重新编码为 JPEG，
 * 直到不超过该大小，写入 targetDir。回调在主线程。
 */
public class ImageCompressor {
    /**
     * Every re-encode uses this quality, so the loop shrinks the image only by sampling.
     */
    private static final int JPEG_QUALITY = 80;
    private final Context context;
    private final List<Uri> uris = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is in KB. Left at 0, any non-empty image exceeds it and is re-encoded.
     */
    private int ignoreSize;
    private String targetDir;
    private CompressListener listener;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(Uri uri) {
        uris.add(uri);
        return this;
    }

    public ImageCompressor ignoreBy(int sizeKb) {
        this.ignoreSize = sizeKb;
        return this;
    }

    public ImageCompressor setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The threads run in parallel, so callbacks for different Uris may interleave. For one Uri,
     * onStart still comes before its result, because both are posted in order from the same
     * thread.
     */
    public void launch() {
        for (final Uri uri : uris) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });
                    try {
                        final Uri result = compress(uri);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The null check lets a job run without a listener; the compressed file is still written.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }

    private Uri compress(Uri uri) throws IOException {
        byte[] source = read(uri);
        // Multiplying by a long avoids int overflow for large KB values; for example,
        // ignoreBy(100) gives a limit of 102400 bytes.
        long limit = ignoreSize * 1024L;
        if (source.length <= limit) {
            return uri;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] encoded;
        int sample = 1;
        // Each pass decodes the original bytes at inSampleSize 1, 2, 4 and so on, so a 4000x3000
        // image becomes 2000x1500 on the second pass. Even the first pass re-encodes, so a PNG
        // over the limit comes out as a JPEG. The loop ends once the JPEG fits or a decoded side
        // is down to 1 pixel.
        do {
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            bitmap.recycle();
            encoded = out.toByteArray();
            sample *= 2;
        } while (encoded.length > limit && options.outWidth > 1 && options.outHeight > 1);
        File dir = new File(targetDir);
        dir.mkdirs();
        // Adding a nanoTime remainder to the millisecond time makes name clashes less likely when
        // parallel threads finish in the same millisecond.
        File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(encoded);
        }
        // A compressed result is a file Uri, while a small source comes back as the Uri it was
        // given.
        return Uri.fromFile(file);
    }

    private byte[] read(Uri uri) throws IOException {
        // openInputStream may return null, which is checked below; try-with-resources skips
        // closing a null resource.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
