/*
 * Shows a live camera preview with grid, countdown, flash and front/back switch controls, captures
 * a photo or takes one from the gallery, crops it with UCrop and returns the result to the caller
 * as base64. Callers go through openCameraForResult, which asks for camera and storage permissions
 * and starts this activity only once they are granted. A capture runs from takePicture to
 * onPictureTaken, then to handleCameraResult on a single-thread executor, which saves a JPEG and
 * posts the crop launch back to the UI thread. The crop result comes back in onActivityResult,
 * where it is recompressed against maxBytes and returned. onCreate must run initCamera and
 * initEvent before initView, because initView inserts mPreview and attaches the listeners those
 * two create.
 */
package com.landatix.personalcamera;

import app.permission.request.PermissionRequest;
import app.permission.request.constant.PermissionConstant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talberel.pluginContainer.R;
import com.landatix.personalcamera.util.BitmapHelper;
import com.landatix.personalcamera.util.CountTimerUtil;
import com.landatix.personalcamera.view.CameraPreview;
import com.landatix.personalcamera.view.GridLineView;
import com.mm.android.commonlib.base.BaseActivity;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * mCamera is reassigned from CameraPreview calls (init, switch), so every method reads the field
 * fresh instead of caching the camera it opened.
 */
public class CameraActivity extends BaseActivity {

    private String TAG = "CameraActivity";
    // 启动相机类代码
    public static final int START_CAMERA_FOR_RESULT_CODE = 0x6f;
    // base64或者uri 的key
    public static final String GET_PICTURE_BASE64_KEY = "pic_base64";
    public static final String GET_PICTURE_URI_KEY = "pic_uri";
    // 启动相机时Intent是否需要携带图片大小限制KEY
    public static final String INTENT_EXTRA_BITMAP_MAX_BYTES = "bitmap_max_byte";
    // 拍摄照片之前增加时间倒数
    public static final String INTENT_EXTRA_TAKE_PIC_DELAY_TIME = "take_pic_delay_time";

    // 默认生成图片不能超过50KB
    private static final long DEFALT_BITMAP_MAX_BYTES = 50 * 1024;
    // 默认倒计时3秒后拍摄
    private static final int DEFALT_TAKE_PIC_DELAY_TIME = 3;
    // 指定从本地选择图片的请求码
    private static int REQCODE_GETPIC_FROM_STORAGE = 9527;
    private Button bt_cancel;
    private Button bt_album;

    private ImageView iv_take_picture;
    private AlertDialog dialog;
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout preview;
    private CheckBox cb_flash;
    private CheckBox cb_switch;
    private CheckBox cb_grid;
    private CheckBox cb_time;
    // 倒计时控件
    private TextView tv_number_anim;
    // 网格线
    private GridLineView sv_grid;

    // 拍摄或从相册选取的待裁剪图片
    private Uri picture_uri;
    // 是否开启倒计时 默认不开启
    private boolean isCountDown;
    // 是否正在倒计时
    private boolean isCounting;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
    private View.OnClickListener takePictrueListener;
    private View.OnClickListener albumListener;
    private View.OnClickListener cancelListener;

    /**
     * Its pending callbacks and messages are cleared in onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Created in onCreate and shut down in onDestroy; it runs handleCameraResult off the UI
     * thread, one capture at a time in submission order.
     */
    private ExecutorService singleExecutor;

    /**
     * Byte budget handed to BitmapHelper.getCompressQuality after cropping; the default is 50 *
     * 1024 = 51200 bytes unless the INTENT_EXTRA_BITMAP_MAX_BYTES extra overrides it.
     */
    private long maxBytes = DEFALT_BITMAP_MAX_BYTES;

    /**
     * Countdown length in seconds, passed to CountTimerUtil.start and formatted into the countdown
     * toast.
     */
    private int delayTime = DEFALT_TAKE_PIC_DELAY_TIME;

    // Puts the screen back for the next shot when a capture cannot be decoded or saved.
    private final Runnable captureFailed = new Runnable() {
        @Override
        public void run() {
            dissmissProgressDialog();
            iv_take_picture.setClickable(true);
        }
    };

    /**
     * Any exception from Camera.open, such as the camera being busy or permission missing, is
     * swallowed and null is returned, which makes initCamera show the failure dialog instead of
     * building a preview.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * 拍照结果返回后在单例线程池中执行：修正方向、保存图片并启动裁剪
     *
     * @param data 拍照得到的图片数据
     */
    private void handleCameraResult(byte[] data) {
        // This method runs on the executor thread, so the dialog and every view change are posted
        // with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
        // decodeByteArray returns null when the bytes are not a decodable image; captureFailed
        // then restores the shutter button.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            runOnUiThread(captureFailed);
            return;
        }

        // 实际照片方向修正同预览方向一致,照片按照外部设置的方向旋转
        bitmap = BitmapHelper.rotateBitmap(bitmap, mPreview.getRation());
        if (mPreview.isFront()) {
            bitmap = BitmapHelper.flipBitmap(bitmap);
        }

        // The shot is saved under DCIM/Camera on external storage, and the folder is created when
        // missing.
        String cameraPath = Environment.getExternalStorageDirectory()
                + "/DCIM/Camera/";
        File file = new File(cameraPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        // Reset first so the check below reflects only this write and never an earlier capture's
        // uri.
        picture_uri = null;
        try {
            // Names the file after the current millisecond time, giving "<millis>.jpg", so
            // successive shots do not overwrite each other.
            String path = file.getAbsolutePath() + File.separator + System.currentTimeMillis()
                    + ".jpg";
            fos = new FileOutputStream(path);
            bos = new BufferedOutputStream(fos);
            // Saved at full quality here; the size limit is applied only to the cropped result in
            // onActivityResult.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            picture_uri = Uri.parse("file://" + path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (picture_uri != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 358 by 441 sets both the crop aspect ratio and the largest output size in
                    // pixels; the gallery path uses different values.
                    int width = 358;
                    int height = 441;
                    // Uses a fixed name in the cache directory, so each crop overwrites the
                    // previous cropped file.
                    Uri destinationUri = Uri.fromFile(new File(
                            getCacheDir(), "PersonnelPic.jpg"));
                    UCrop.Options options = new UCrop.Options();
                    // false表示裁剪初始化时，没有网格
                    options.setShowCropGrid(false);
                    // 设置裁剪主题黑色
                    options.setToolbarColor(ContextCompat.getColor(CameraActivity.this, android.R.color.black));
                    options.setToolbarWidgetColor(ContextCompat.getColor(CameraActivity.this, android.R.color.white));
                    options.setRootViewBackgroundColor(ContextCompat.getColor(CameraActivity.this, android.R.color.black));
                    UCrop.of(picture_uri, destinationUri)
                            .withAspectRatio(width, height)
                            .withMaxResultSize(width, height)
                            .withOptions(options)
                            .start(CameraActivity.this);
                    dissmissProgressDialog();
                    // Here or in captureFailed the shutter button becomes clickable again after
                    // takePicture disabled it.
                    iv_take_picture.setClickable(true);
                }
            });
        } else {
            runOnUiThread(captureFailed);
        }
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        // A preview is built only when a camera was opened; setCameraPosition(0) must precede
        // initCameraPreview, and mCamera takes the camera that call returns.
        mCamera = getCameraInstance();
        if (mCamera != null) {
            mPreview = new CameraPreview(CameraActivity.this, mCamera);
            mPreview.setCameraPosition(0);
            mCamera = mPreview.initCameraPreview();
            mPreview.cameraFoucsChange();
        } else {
            showDialog();
        }
    }

    /**
     * 初始化控件事件
     */
    private void initEvent() {
        // One listener serves all four checkboxes and branches on the id of the view that changed.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 是否开启九宫格
                if (buttonView.getId() == cb_grid.getId()) {
                    if (isChecked) {
                        sv_grid.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the grid's layout space.
                        sv_grid.setVisibility(View.INVISIBLE);
                    }
                }
                // 是否开启倒计时
                if (buttonView.getId() == cb_time.getId()) {
                    // takePictrueListener reads this flag to choose between an immediate shot and
                    // a countdown.
                    isCountDown = isChecked;
                    if (isCountDown) {
                        Toast.makeText(
                                CameraActivity.this,
                                String.format(getString(R.string.take_camera_countdown), delayTime),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                CameraActivity.this,
                                getString(R.string.take_camera_countdown_close),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // 是否开启闪光灯
                if (buttonView.getId() == cb_flash.getId()) {
                    mPreview.openFlash(isChecked);
                }
                // 是否切换
                if (buttonView.getId() == cb_switch.getId()) {
                    // Switching returns the newly opened camera; mCamera must follow it so
                    // takePicture, onStop and onDestroy act on the open device.
                    mCamera = mPreview.switchFrontCamera();
                    if (!mPreview.isFront()) {
                        cb_flash.setEnabled(true);
                        cb_flash.setClickable(true);
                    } else {
                        // Flash is turned off for the front camera; setChecked(false) fires this
                        // same listener, which then calls openFlash(false).
                        cb_flash.setEnabled(false);
                        cb_flash.setChecked(false);
                        cb_flash.setClickable(false);
                    }
                }
            }
        };
        // 拍摄图片按钮事件
        takePictrueListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCountDown) {
                    // isCounting blocks extra taps from starting a second timer during a
                    // countdown; it is cleared only after the delayed shot is triggered.
                    if (!isCounting) {
                        isCounting = true;
                        CountTimerUtil.start(tv_number_anim, delayTime, new CountTimerUtil.AnimEndCallback() {

                            @Override
                            public void callback() {
                                takePicture();
                                isCounting = false;
                            }
                        });
                    }
                } else {
                    takePicture();
                }
            }
        };

        // 选择相册
        albumListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The pick result returns to onActivityResult with REQCODE_GETPIC_FROM_STORAGE.
                openLocalPicture(CameraActivity.this);
            }
        };

        // 取消按钮
        cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        };
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        preview = findViewById(R.id.fl_camera);
        // mPreview is null when the camera failed to open; inserting it at index 0 keeps the other
        // children of fl_camera drawn above it.
        if (mPreview != null) {
            preview.addView(mPreview, 0);
        }
        tv_number_anim = this.findViewById(R.id.tv_number_anim);
        cb_grid = findViewById(R.id.cb_grid);
        cb_time = findViewById(R.id.cb_time);
        cb_flash = findViewById(R.id.cb_flash);
        // Flash starts unchecked and not clickable; only the switch branch of the listener makes
        // it clickable.
        cb_flash.setClickable(false);
        cb_flash.setChecked(false);
        cb_switch = findViewById(R.id.cb_switch);
        bt_album = findViewById(R.id.bt_album);
        bt_cancel = findViewById(R.id.bt_cancel);
        sv_grid = findViewById(R.id.iv_grid);
        iv_take_picture = findViewById(R.id.iv_take_picture);

        cb_grid.setOnCheckedChangeListener(checkedChangeListener);
        // Checked after the listener is attached, so the listener runs and shows the grid on
        // start.
        cb_grid.setChecked(true);
        cb_time.setOnCheckedChangeListener(checkedChangeListener);
        cb_flash.setOnCheckedChangeListener(checkedChangeListener);
        cb_switch.setOnCheckedChangeListener(checkedChangeListener);
        iv_take_picture.setOnClickListener(takePictrueListener);
        bt_album.setOnClickListener(albumListener);
        bt_cancel.setOnClickListener(cancelListener);

    }

    /**
     * 由外部页面启动相机拍摄界面
     */
    public static void openCameraForResult(Activity activity, final Bundle bundle,
                                           final int requestCode) {
        // Nothing starts directly here; the activity is launched from the permission callback with
        // the same bundle and request code.
        requestCameraPermissions(activity, bundle, requestCode);
    }

    /**
     * 选择本地相册图片
     */
    public static void openLocalPicture(Activity activity) {
        try {
            // ACTION_PICK on external images; if no app can handle it, the
            // ActivityNotFoundException is logged and nothing happens.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQCODE_GETPIC_FROM_STORAGE);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void requestCameraPermissions(final Activity activity, final Bundle bundle,
                                                 final int requestCode) {
        // Only a grant has an effect; a denial or a settings callback leaves the calling activity
        // as it was.
        PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.PermissionListener() {

            @Override
            public void onPermissionSetting(boolean goSetting) {

            }

            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent();
                intent.setClass(activity, CameraActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onPermissionDenied() {
            }
        });
        // The camera and storage permission groups are merged into a single request, so both are
        // asked for together.
        List<String> permissions = new ArrayList<>();
        permissions.addAll(Arrays.asList(PermissionConstant.CAMERA));
        permissions.addAll(Arrays.asList(PermissionConstant.STORAGE));
        permissionRequest.requestPermissions(activity, permissions.toArray(new String[permissions.size()]));
    }

    /**
     * 对焦
     *
     * @param rect 对焦区域
     */
    protected void focusOnRect(Rect rect) {
        try {
            if (mCamera != null) {
                // Focus areas are set only when the device supports at least one, with one area
                // weighted 1000.
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(focusAreas);
                }
                // 注意：聚焦之前要先取消掉之前的聚焦，否则有可能无效
                mCamera.cancelAutoFocus();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                mCamera.setParameters(parameters);
                mCamera.autoFocus(null);
            }
        } catch (RuntimeException e) {
            mCamera.autoFocus(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent, such as from a cancelled pick or crop, ends handling here.
        if (intent == null) {
            return;
        }

        if (requestCode == REQCODE_GETPIC_FROM_STORAGE) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The gallery pick is kept in picture_uri and cropped into the same cache file as a
            // captured shot.
            picture_uri = intent.getData();
            if (picture_uri != null) {
                // The gallery crop uses a 385 by 411 ratio and maximum size, unlike the 358 by 441
                // used for camera shots.
                int width = 385;
                int height = 411;
                // 设置最终文件存储位置
                Uri destinationUri = Uri.fromFile(new File(
                        getCacheDir(), "PersonnelPic.jpg"));
                UCrop.of(picture_uri, destinationUri)
                        .withAspectRatio(width, height)
                        .withMaxResultSize(width, height)
                        .start(CameraActivity.this);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri resultUri = UCrop.getOutput(intent);
                // Decodes the cropped file from the path of UCrop's output uri.
                Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
                // BitmapHelper picks the JPEG quality for maxBytes, and that quality is used for
                // the compress below.
                int endQuality = BitmapHelper.getCompressQuality(bitmap, maxBytes);
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                // Names the copy in the public Downloads folder "<millis>_" plus the crop file's
                // name, for example "<millis>_PersonnelPic.jpg".
                String fileName = String.format("%d_%s", Calendar.getInstance().getTimeInMillis(), resultUri.getLastPathSegment());
                File mFile = new File(path, fileName);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, endQuality, out);
                    out.flush();
                    // The base64 string is read back from the file just written, so it reflects
                    // the chosen quality.
                    String base64 = BitmapHelper.imageToBase64(mFile.getAbsolutePath());
                    if (getIntent() != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(GET_PICTURE_BASE64_KEY, base64);
                        // The result code is START_CAMERA_FOR_RESULT_CODE (0x6f = 111), not
                        // RESULT_OK, so callers must test for that value. On an exception the
                        // activity stays open and says the crop failed.
                        setResult(START_CAMERA_FOR_RESULT_CODE, resultIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.take_camera_crop_failed), Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {
                Toast.makeText(this, getString(R.string.take_camera_crop_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initCamera, and initCamera runs before initView, which needs
        // mPreview.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // 单例线程池
        singleExecutor = Executors.newSingleThreadExecutor();
        // Missing extras fall back to the defaults, for example 51200 bytes and 3 seconds.
        maxBytes = getIntent().getLongExtra(INTENT_EXTRA_BITMAP_MAX_BYTES, DEFALT_BITMAP_MAX_BYTES);
        delayTime = getIntent().getIntExtra(INTENT_EXTRA_TAKE_PIC_DELAY_TIME, DEFALT_TAKE_PIC_DELAY_TIME);
        // 相机打开
        initCamera();
        // 事件监听
        initEvent();
        // 控件绑定
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera so other apps can open it; the executor is shut down afterwards, so
        // a queued capture can still finish.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
        }
        mHandler.removeCallbacksAndMessages(null);

        if (singleExecutor != null && !singleExecutor.isShutdown()) {
            singleExecutor.shutdown();
        }

        if (tv_number_anim != null) {
            tv_number_anim.clearAnimation();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, pairing with the stopPreview in
        // onStop and taking whatever camera initCameraPreview returns.
        if (mPreview != null) {
            mCamera = mPreview.initCameraPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPreview != null) {
            // Unchecking flash first fires the checkbox listener; openFlash(false) is also called
            // directly before the preview stops.
            cb_flash.setChecked(false);
            mPreview.openFlash(false);
            mCamera.stopPreview();
        }
    }

    // 弹窗提示相机打开失败
    public void showDialog() {
        // The dialog cannot be cancelled by back or an outside touch; its single button only
        // dismisses it, leaving the activity open without a preview.
        dialog = new AlertDialog.Builder(CameraActivity.this)
                .setCancelable(false)
                .setTitle("权限设置")
                .setMessage("相机打开失败，请检查相机权限或重启本应用")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 开始拍摄
     */
    public void takePicture() {
        // Without an opened camera a tap does nothing and the button stays clickable.
        if (mCamera == null) {
            return;
        }
        // The button stays disabled until the crop screen has been launched or the capture has
        // failed, which blocks a second capture while one is being processed.
        iv_take_picture.setClickable(false);
        // The shutter callback is empty and no raw callback is passed, so only the JPEG callback
        // does any work.
        mCamera.takePicture(new Camera.ShutterCallback() {

            @Override
            public void onShutter() {
            }
        }, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // 拍照后重新开启预览
                if (null != mCamera) {
                    // The camera stops its preview after a capture, so it is restarted here before
                    // the bytes are processed.
                    mCamera.startPreview();
                }
                if (singleExecutor != null) {
                    // Decoding, rotating and writing the file run on the executor, keeping that
                    // work off the main thread.
                    singleExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleCameraResult(data);
                        }
                    });
                }
            }
        });
    }
}
