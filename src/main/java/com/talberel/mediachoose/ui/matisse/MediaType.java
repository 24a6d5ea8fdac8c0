/*
 * Image MIME types the picker can filter by. loadImages matches mimeType against MediaStore's MIME
 * column, and ofImage returns all five types.
 */
package com.talberel.mediachoose.ui.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * 选择器可列出的媒体类型（MIME）
 */
public enum MediaType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    WEBP("image/webp");

    final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MediaType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
