/*
 * Static image helpers for camera photos. Rotation and mirroring build a new bitmap through a
 * Matrix and pass null through. getCompressQuality binary-searches the JPEG quality against a byte
 * limit. imageToBase64 reads a whole file into memory and encodes it.
 */
package com.landatix.personalcamera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：旋转、镜像、按大小选择压缩质量、转 base64
 */
public class BitmapHelper {

    /**
     * 顺时针旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including negative ones such as -360, leaves the image as it is, so
        // the same object comes back.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Passing true for the filter smooths pixels at angles that are not multiples of 90. For
        // 90 or 270 degrees, width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 水平镜像（前置摄像头）
     */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors left to right. createBitmap moves the mirrored bounds back to
        // the origin, so the size stays the same.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 求 JPEG 大小不超过 maxBytes 的最高压缩质量（都超过时返回 0）
     */
    public static int getCompressQuality(Bitmap bitmap, long maxBytes) {
        int low = 0;
        int high = 100;
        int best = 0;
        // The search assumes that size grows with quality. Example where qualities up to 70 fit:
        // mid 50 fits (low 51), 75 is too big (high 74), then 62, 68 and 69 fit, 71 is too big,
        // and 70 fits. That gives 70 after seven compressions.
        while (low <= high) {
            int mid = (low + high) / 2;
            if (jpegSize(bitmap, mid) <= maxBytes) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }

    /**
     * Compresses the whole image into memory only to measure its size; the bytes are then
     * discarded.
     */
    private static int jpegSize(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.size();
    }

    /**
     * 读取图片文件并转为 base64
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The DEFAULT flag breaks the encoded text into lines.
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives null, the same result as an empty path.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
