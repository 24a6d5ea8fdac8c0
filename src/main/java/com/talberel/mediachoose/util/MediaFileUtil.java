/*
 * Returns the path of the compress folder in the app cache, creating the folder first when it is
 * missing.
 */
package com.talberel.mediachoose.util;

import android.content.Context;

import java.io.File;

public class MediaFileUtil {

    /**
     * 压缩后图片的存放目录（应用缓存下的 compress）
     */
    public static String getCompressDir(Context context) {
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
