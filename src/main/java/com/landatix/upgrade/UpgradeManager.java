/*
 * Fetches the update description on a new background thread for each call. It reads the whole
 * response body as UTF-8 text, parses it as a single JSON object and sends that to the given
 * handler.
 */
package com.landatix.upgrade;

import android.os.Message;
import android.util.Log;

import com.android.business.common.BaseHandler;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update description (a JSON object) and hands it to the handler as message 1.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    public static void checkUpdateInfo(final String url, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    StringBuilder sb = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops the line breaks, which JSON does not need between
                            // tokens.
                            sb.append(line);
                        }
                    } finally {
                        // disconnect runs even when reading fails, before the exception reaches
                        // the outer catch.
                        conn.disconnect();
                    }
                    Message msg = handler.obtainMessage(1, new JSONObject(sb.toString()));
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure is only logged, and the handler gets no message: a bad URL, a
                    // network error, an HTTP status of 400 or above (getInputStream throws for
                    // these) or malformed JSON.
                    Log.e(TAG, "checkUpdateInfo " + url, e);
                }
            }
        }).start();
    }
}
