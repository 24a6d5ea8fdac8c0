package com.landatix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for handing text to the page.
 */
public class DHBUtil {

    /**
     * URL-encodes text so that it can stand between single quotes in a script; the page decodes it
     * with decodeURIComponent (spaces become %20, not '+').
     */
    public static String jsURLEncoder(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
