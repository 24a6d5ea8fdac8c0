/*
 * Lets a web page get a face image from the native side, either a photo from the in-app camera or
 * a gallery image that is cropped and compressed, and returns it to the page as base64 through a
 * JavaScript notify call. pluginInitialize injects the page-side script. takeFace parses a
 * {method, params} request and starts the camera or the permission-gated gallery pick.
 * onActivityResult chains the pick into a UCrop crop, then saves and encodes the cropped image.
 * onCompletion and onError wrap the outcome as {"data": ...} with a status code. The isTakingPhoto
 * flag, set when an activity is launched and cleared on any result, drops requests that arrive in
 * between.
 */
package com.landatix.plugin;

import app.permission.request.PermissionRequest;
import app.permission.request.constant.PermissionConstant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.talberel.pluginContainer.R;
import com.landatix.DHBUtil;
import com.landatix.DHBridgePlugin;
import com.landatix.personalcamera.CameraActivity;
import com.landatix.personalcamera.util.BitmapHelper;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHBPluginFaceTakeScan extends DHBridgePlugin {

    private static final String TAG = "DHBPluginFaceTakeScan";
    /**
     * Values of the "method" key that takeFace dispatches on; any other value is silently ignored.
     */
    public static final String METHOD_TAKE_FACE_PHOTO = "takeFacePhoto";
    public static final String METHOD_SELECT_IMAGE = "selectImage";
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results; crop
     * results come back under UCrop.REQUEST_CROP instead.
     */
    public static final int INTENT_REQUEST_CODE_FOR_PORTRAIT_CAMERA = 1003;
    public static final int INTENT_REQUEST_CODE_FOR_PORTRAIT_LOCAL_PIC = 1004;
    private static final String KEY_JSON_METHOD_KEY = "method";
    private static final String KEY_JSON_PARAMS_KEY = "params";
    private Uri picture_uri;//图片源uri
    /**
     * Byte limit for the gallery path only: written by openLocalPicture(String) and read when
     * compressing the crop. It keeps its last value between requests and is null until first set.
     */
    private Long maxBytes;
    /**
     * Set only after a camera or gallery activity is started, and cleared at the start of every
     * onActivityResult call, whatever its request code.
     */
    private boolean isTakingPhoto = false;


    @Override
    public void pluginInitialize(String params) {
        Log.d(TAG, "pluginInitialize");
        try {
            injectJS();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset script line by line, appends the lines with no separator between them,
     * evaluates the result in the engine and does not return until the evaluation callback has
     * fired.
     */
    public void injectJS() throws IOException, InterruptedException {
        final Activity activity = engine.getActivity();
        InputStream inputStream = activity.getAssets().open("dhbpluginFaceTakeScan.js");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        final Boolean[] isFinish = {false};
        String line;
        do {
            line = bufferedReader.readLine();
            if (line != null) {
                sb.append(line);
            }
        } while (line != null);
        bufferedReader.close();
        inputStream.close();
        engine.evaluateJavaScript(sb.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isFinish[0] = true;
            }
        });
        // Polls every 100 ms on the calling thread; the callback sets the one-element array
        // because a local captured by the anonymous class must be effectively final.
        while (!isFinish[0]) {
            Thread.sleep(100L);
        }
    }

    /**
     * Expects JSON such as {"method":"takeFacePhoto","params":"..."}. A missing key makes
     * getString throw, which is caught, so nothing is launched and nothing is reported to the
     * page.
     */
    public void takeFace(final String data) {
        final Activity activity = engine.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != data && !data.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String method = jsonObject.getString(KEY_JSON_METHOD_KEY);
                        String params = jsonObject.getString(KEY_JSON_PARAMS_KEY);
                        if (!TextUtils.isEmpty(method)) {
                            if (method.equals(METHOD_TAKE_FACE_PHOTO)) {
                                if (isTakingPhoto) {
                                    return;
                                }
                                openCamera(params);
                            } else if (method.equals(METHOD_SELECT_IMAGE)) {
                                if (isTakingPhoto) {
                                    return;
                                }
                                openLocalPicture(params);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads "maxLength" and then "delayTime" from params. If "maxLength" is missing, the exception
     * skips both reads and both values stay 0.
     */
    private void openCamera(String param) {
        // A local that shadows the field, so camera requests never change the gallery byte limit.
        Long maxBytes = Long.valueOf(0);
        int rotateTime = 0;
        if (null != param && param.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                maxBytes = jsonObject.getLong("maxLength");
                rotateTime = jsonObject.getInt("delayTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();                 //创建Bundle对象
        // Non-positive values fall back to defaults, e.g. {"maxLength":0,"delayTime":5} sends
        // 51200 bytes and a delay of 5.
        bundle.putLong("bitmap_max_byte", maxBytes <= 0? 51200L: maxBytes);
        bundle.putInt("take_pic_delay_time", rotateTime <= 0? 3: rotateTime);
        CameraActivity.openCameraForResult(engine.getActivity(), bundle, INTENT_REQUEST_CODE_FOR_PORTRAIT_CAMERA);
        isTakingPhoto = true;
    }

    /**
     * Only updates the shared byte limit; an empty or unparsable params keeps the previous limit
     * and still goes on to request permissions.
     */
    private void openLocalPicture(String param) {
        try {
            if (null != param && param.length() > 0) {
                JSONObject obj = new JSONObject(param);
                maxBytes = obj.getLong("maxLength");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Activity activity = engine.getActivity();
        requestStoragePermissions(activity);

    }

    /**
     * The busy flag is set only once permission is granted. On denial nothing is launched and the
     * page gets no notify call.
     */
    private void requestStoragePermissions(final Activity context) {
        PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                openLocalPicture(context);
                isTakingPhoto = true;
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionSetting(boolean undeterminedDenied) {

            }
        });
        List<String> needPermission = new ArrayList<>();
        needPermission.addAll(Arrays.asList(PermissionConstant.STORAGE));
        permissionRequest.requestPermissions(context, needPermission.toArray(new String[needPermission.size()]));
    }

    //打开本地相册(裁剪)
    private void openLocalPicture(Activity context) {
        try {
            // The pick result returns under INTENT_REQUEST_CODE_FOR_PORTRAIT_LOCAL_PIC and is
            // turned into a crop request in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            context.startActivityForResult(intent, INTENT_REQUEST_CODE_FOR_PORTRAIT_LOCAL_PIC);
        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  子页面返回的结果码
     * @param intent      包含返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared before any branch, so a new request is accepted even while the gallery, crop,
        // camera chain is still in progress.
        isTakingPhoto = false;
        if (requestCode == INTENT_REQUEST_CODE_FOR_PORTRAIT_CAMERA) {
            // Success is CameraActivity's own result code rather than RESULT_OK. Its "pic_base64"
            // extra may be null, which Gson leaves out of the map, giving {}.
            if (resultCode == CameraActivity.START_CAMERA_FOR_RESULT_CODE) {
                onCompletion(200, intent.getStringExtra("pic_base64"));
            } else {
                onCompletion(400, "");
            }
        } else if (requestCode == INTENT_REQUEST_CODE_FOR_PORTRAIT_LOCAL_PIC) {
            if (resultCode != Activity.RESULT_OK) {
                onCompletion(400, "");
                return;
            }
            // When the pick returns no Uri, no crop starts and the page gets no notify call.
            if (null != (picture_uri = intent.getData())) {
                // A fixed cache file name, so each crop overwrites the previous one.
                Uri destinationUri = Uri.fromFile(new File(engine.getActivity().getCacheDir(), "PersonnelPic.jpg"));
                UCrop.of(picture_uri, destinationUri).
                        withAspectRatio(385, 411).
                        withMaxResultSize(385, 411).
                        start(engine.getActivity());
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode != UCrop.RESULT_ERROR) {
            if (resultCode != Activity.RESULT_OK) {
                onCompletion(400, "");
                return;
            }
            final Uri resultUri = UCrop.getOutput(intent);
            // Decodes the crop output file into a bitmap, which is then compressed under the
            // stored gallery byte limit.
            Bitmap mBitMap = BitmapFactory.decodeFile(resultUri.getPath());

            // The JPEG quality is computed from the bitmap and the stored gallery byte limit.
            int quality = BitmapHelper.getCompressQuality(mBitMap, maxBytes);
            String filePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // Prefixes the current time in milliseconds, giving names like
            // <millis>_PersonnelPic.jpg, so saved files in Downloads do not replace each other.
            String picFileName = String.format("%d_%s",
                    Calendar.getInstance().getTimeInMillis(), resultUri.getLastPathSegment());
            File saveFile = new File(filePath, picFileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(saveFile);
                // The saved file is then read back and base64-encoded, so the page receives the
                // compressed bytes rather than the crop output.
                mBitMap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                // If writing or encoding fails, the page gets a 400 result.
                onCompletion(200, BitmapHelper.imageToBase64(saveFile.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                onCompletion(400, "");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // Reached only for crop results equal to UCrop.RESULT_ERROR, because the branch above
            // takes every other crop result.
            onCompletion(400, "");
            Toast.makeText(engine.getActivity(), engine.getActivity().getString(R.string.take_camera_crop_failed), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Wraps data as {"data": ...} with Gson, passes it through DHBUtil.jsURLEncoder and calls the
     * page handler's notify with the status. Any exception here falls back to onError, which
     * always reports 400.
     */
    public void onCompletion(int statusCode, String data) {
        Log.e(TAG, "onCompletion data:" + data);
        Gson gson = new Gson();
        try {
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("data", data);
            String jString = gson.toJson(resultMap);
            // Both arguments are placed inside single-quoted JS string literals, so the status
            // arrives as a string, e.g. '400', and the payload is the encoded JSON.
            String js = String.format("var handle = dhb.require('dhb/plugin/faceTakeScan'); handle.notify('%s','%s');", statusCode, DHBUtil.jsURLEncoder(jString));
            engine.evaluateJavaScript(js, null);
        } catch (Exception e) {
            onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same message format as onCompletion but always with status 400. A failure here is only
     * logged, so the page gets nothing.
     */
    public void onError(String errorMessage) {
        Log.e(TAG, "onError errorMessage:" + errorMessage);
        try {
            Gson gson = new Gson();
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("data", errorMessage);
            String jString = gson.toJson(resultMap);
            String js = String.format("var handle = dhb.require('dhb/plugin/faceTakeScan'); handle.notify('%s','%s');", 400, DHBUtil.jsURLEncoder(jString));
            engine.evaluateJavaScript(js, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
