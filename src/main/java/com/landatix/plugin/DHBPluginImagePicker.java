/*
 * Lets a web page pick images through a native media picker and receive them as Base64 strings.
 * chooseImage requests storage and camera permissions. Once they are granted, a "getPicture"
 * request is parsed into PhotoData and MediaPicker is launched with result code 6.
 * onActivityResult compresses each selected Uri with ImageCompressor, encodes each output into
 * fileInfos, and once the list size equals the selection size sends the JSON array through
 * onCompletion with status 200. Failures go to onError with status 400; both call handle.notify
 * from the 'dhb/plugin/imagePicker' module.
 */
package com.landatix.plugin;

import app.permission.request.PermissionRequest;
import app.permission.request.constant.PermissionConstant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talberel.mediachoose.media.compress.image.CompressListener;
import com.talberel.mediachoose.media.compress.image.ImageCompressor;
import com.talberel.mediachoose.ui.matisse.MediaPicker;
import com.talberel.mediachoose.ui.matisse.MediaType;
import com.talberel.mediachoose.ui.matisse.model.capture.CaptureConfig;
import com.talberel.pluginContainer.R;
import com.landatix.DHBUtil;
import com.landatix.DHBridgeEngine;
import com.landatix.DHBridgePlugin;
import com.landatix.dhbimagepickerplugin.PhotoData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHBPluginImagePicker extends DHBridgePlugin {
    private static final String KEY_JSON_PARAMS_KEY = "params";
    private static final String KEY_JSON_METHOD_KEY = "method";
    private static final String KEY_GET_PICTURE_KEY = "getPicture";
    /**
     * The same request code is passed to forResult and matched in onActivityResult.
     */
    private static final int RESULT_SELECT_PHOTO = 6;
    /**
     * Holds the parsed Quality value, defaulting to 1 when empty; it is shared by every instance
     * because it is static.
     */
    private static double quality;
    private static final String TAG = "DHBPluginImagePicker";
    /**
     * Cleared at the start of each picker result and appended to by the compression callbacks. Its
     * size is compared with the selection count to decide when to report.
     */
    private List<String> fileInfos = new ArrayList<>();;
    /**
     * Rounds to the nearest pixel: 120 dp at density 2.75 gives 330.0 + 0.5 = 330.5, which
     * truncates to 330.
     */
    private static int dp2px(Context context, int dpValues) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValues * scale + 0.5f);
    }

    /**
     * Returns null for a null or empty path or a file that cannot be opened. Otherwise the stream
     * overload encodes the file and closes the stream.
     */
    public static String imageToBase64(String path) {
        //判断是否为空
        if(TextUtils.isEmpty(path)){
            return null;
        }
        //表示读取的图片
        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return imageToBase64(is);
    }

    /**
     * Both permissions are requested together. Only after they are granted is requestJson read: a
     * "method" string and a "params" value read as a string and parsed again by Gson into
     * PhotoData. Methods other than getPicture are ignored.
     */
    private void requestCameraPermissions(final DHBridgeEngine engine, final String requestJson){
        PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (requestJson != null&& !requestJson.isEmpty()){

                    try {
                        JSONObject requestObject = new JSONObject(requestJson);
                        String method = requestObject.getString(KEY_JSON_METHOD_KEY);
                        String params = requestObject.getString(KEY_JSON_PARAMS_KEY);

                        if (method.equals(KEY_GET_PICTURE_KEY)){
                            PhotoData photoData = new com.google.gson.Gson().fromJson(params,PhotoData.class);
                            // An empty Quality means 1 and an empty maxCount means one selectable
                            // image. A non-numeric value throws NumberFormatException, which is
                            // caught below and sent to the page as an error.
                            quality = TextUtils.isEmpty(photoData.Quality) ? 1 : Double.parseDouble(photoData.Quality);
                            // 选择图片
                            MediaPicker.from(engine.getActivity())
                                    .choose(MediaType.ofImage())
                                    .countable(false)
                                    .captureStrategy(new CaptureConfig(true, engine.getActivity().getPackageName()+".mediachoose.picprovider"))
                                    .gridExpectedSize(dp2px(engine.getWebView().getContext(), 120))
                                    .restrictOrientation(1)
                                    .thumbnailScale(0.85f)
                                    .showSingleMediaType(true)
                                    .capture(true)
                                    .maxSelectable(TextUtils.isEmpty(photoData.maxCount) ? 1 : Integer.parseInt(photoData.maxCount))
                                    .imageEngine(new com.talberel.mediachoose.ui.matisse.loader.impl.DefaultImageEngine())
                                    .forResult(RESULT_SELECT_PHOTO);
                        }

                    } catch (JSONException | NumberFormatException e){
                        e.printStackTrace();
                        onError(e.getMessage());
                    }

                }
            }

            @Override
            public void onPermissionDenied() {
                // A denial only shows a toast; the page receives no notify call.
                Toast.makeText(engine.getActivity().getApplicationContext(), R.string.media_choose_no_permission_tip, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionSetting(boolean isSetting) {

            }
        });

        List<String> permissions = new ArrayList<>();
        permissions.addAll( Arrays.asList(PermissionConstant.STORAGE));
        permissions.addAll( Arrays.asList(PermissionConstant.CAMERA));
        permissionRequest.requestPermissions(engine.getActivity(),permissions.toArray(new String[permissions.size()]));
    }

    public void chooseImage(String requestJson) {
        requestCameraPermissions(engine,requestJson);
    }

    public void injectJS() throws IOException, InterruptedException {
        // Same loader as in the file plugin, using the image picker's asset. Lines are joined
        // without newlines, and the caller blocks until the evaluation callback fires.
        final InputStream inputStream = engine.getActivity().getAssets().open("dhbpluginImagePicker.js");
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder stringBuilder = new StringBuilder();
        String line;
        do {
            line = bufferedReader.readLine();
            if (line != null) {
                stringBuilder.append(line);
            }
        } while (line != null);
        bufferedReader.close();
        inputStream.close();
        final Boolean[] isFinish = {false};
        engine.evaluateJavaScript(stringBuilder.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isFinish[0] =true;
            }
        });
        while (!isFinish[0]){
            Thread.sleep(100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed picks return without notifying the page.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode){
            case RESULT_SELECT_PHOTO:
                //图片选择结果回调
                fileInfos.clear();
                // An empty or null selection leaves fileInfos empty, and nothing is sent.
                final List<Uri> selectedList = MediaPicker.obtainResult(data);
                if (selectedList!=null && !selectedList.isEmpty()) {
                    for (Uri item:selectedList) {
                        // Each selected Uri is compressed separately. Its callback appends one
                        // entry, so the order of entries follows callback order.
                        ImageCompressor.with(engine.getWebView().getContext()).load(item)
                                .ignoreBy(2048)
                                .setTargetDir(com.talberel.mediachoose.util.MediaFileUtil.getCompressDir(engine.getWebView().getContext()))
                                .setCompressListener(new CompressListener() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        if (TextUtils.equals("content",uri.getScheme())){
                                            try {
                                                fileInfos.add(imageToBase64(engine.getActivity().getContentResolver().openInputStream(uri)));
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            fileInfos.add(imageToBase64(uri.getPath()));
                                        }

                                        // A null result from imageToBase64 is still added and
                                        // counts toward the total. The whole list is sent as one
                                        // JSON array string.
                                        if (fileInfos!=null && fileInfos.size()>0 && fileInfos.size() == selectedList.size()){
                                            Gson gson = new Gson();
                                            onCompletion(200,gson.toJson(fileInfos));
                                        }
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The qualified call reaches the plugin's onError(String)
                                        // rather than the listener's own onError(Throwable).
                                        DHBPluginImagePicker.this.onError(e.getMessage());
                                    }
                                }).launch();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * The status is written as a quoted string, for example '200'. The data is wrapped as {"data":
     * data} and encoded by DHBUtil.jsURLEncoder before being embedded in a single-quoted literal.
     */
    public void onCompletion(int statu,String data){
        Log.e(TAG,"onCompletion data:"+data);
        Gson gson = new Gson();
        try {
            Map map = new HashMap();
            map.put("data",data);
            String script = String.format(
                    "var handle = dhb.require('dhb/plugin/imagePicker'); " +
                            "handle.notify('%s','%s');", statu,DHBUtil.jsURLEncoder(gson.toJson(map)));
            engine.evaluateJavaScript(script, null);
        } catch (Exception e) {
            onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the message with the fixed status 400. Its own failures are only printed, so it never
     * calls itself again.
     */
    public void onError(String errorMessage){
        Log.e(TAG,"onError errorMessage:"+errorMessage);
        try {
            Gson gson = new Gson();
            Map map = new HashMap();
            map.put("data",errorMessage);
            String script = String.format(
                    "var handle = dhb.require('dhb/plugin/imagePicker'); " +
                            "handle.notify('%s','%s');", 400,DHBUtil.jsURLEncoder(gson.toJson(map)));
            engine.evaluateJavaScript(script, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pluginInitialize(String jsonObject) {
        Log.d(TAG,"pluginInitialize");

        try {
            injectJS();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads until read returns a negative value and encodes with Base64.DEFAULT, which inserts
     * line breaks into the output. The stream is always closed in finally, and any read error
     * makes the method return null.
     */
    public static String imageToBase64(InputStream ins) {
        if(ins == null){
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = ins.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();

            // 返回Base64编码过的字节数组字符串
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
