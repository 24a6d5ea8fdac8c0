/*
 * SurfaceView that drives the legacy android.hardware.Camera. It tracks which camera id is in use
 * and starts the preview only when both a camera and a ready surface exist. The surface callbacks
 * and initCameraPreview each try startPreview, so whichever runs last actually starts it. From the
 * camera's sensor orientation and the display rotation it computes both the on-screen preview
 * angle and the angle a captured photo must be turned. switchFrontCamera releases the current
 * camera before opening the other.
 */
package com.landatix.personalcamera.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览：打开、切换前后摄像头，对焦、闪光灯，计算照片需要旋转的角度
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    /**
     * Null until a camera is passed in or opened, and briefly null inside switchFrontCamera
     * between release and reopen.
     */
    private Camera mCamera;
    // 当前摄像头 id
    private int cameraPosition;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview does nothing while it is
     * false.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Only records the id. The camera changes when one is next opened, but getCameraInfo, isFront
     * and the angle methods use the new id right away.
     */
    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * 按当前摄像头开始预览，返回预览所用的相机
     */
    public Camera initCameraPreview() {
        // A camera passed to the constructor is kept; a camera is opened by id only when none is
        // held. Camera.open throws if that camera cannot be opened.
        if (mCamera == null) {
            mCamera = Camera.open(cameraPosition);
        }
        mCamera.setDisplayOrientation(getDisplayOrientation());
        startPreview();
        return mCamera;
    }

    private void startPreview() {
        // Called both from the surface callbacks and from initCameraPreview; the one that runs
        // second finds both conditions met.
        if (!surfaceReady || mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed: " + e.getMessage());
        }
    }

    /**
     * 支持时开启连续对焦
     */
    public void cameraFoucsChange() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * A context that is not an Activity has no window to ask, so the display is taken as
     * unrotated.
     */
    private int getDisplayRotation() {
        if (!(getContext() instanceof Activity)) {
            return 0;
        }
        switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPosition, info);
        return info;
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = getCameraInfo();
        // Front example: a sensor at 270 on a display at rotation 0 gives (360 - 270 % 360) % 360
        // = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置预览已被系统镜像
            return (360 - (info.orientation + getDisplayRotation()) % 360) % 360;
        }
        // Back example: a sensor at 90 gives (90 - 0 + 360) % 360 = 90 at display rotation 0, and
        // (90 - 270 + 360) % 360 = 180 at rotation 270.
        return (info.orientation - getDisplayRotation() + 360) % 360;
    }

    /**
     * 照片需要顺时针旋转的角度，使其与预览方向一致
     */
    public int getRation() {
        // For the front camera this adds the display rotation instead of subtracting from 360: a
        // sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0. The back case uses the
        // same formula as the preview.
        Camera.CameraInfo info = getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + getDisplayRotation()) % 360;
        }
        return (info.orientation - getDisplayRotation() + 360) % 360;
    }

    public boolean isFront() {
        return getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 开关闪光灯（常亮）
     */
    public void openFlash(boolean open) {
        // Without a camera, without listed flash modes, or without the requested mode, nothing
        // changes.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * 切换前后摄像头，返回新的相机
     */
    public Camera switchFrontCamera() {
        boolean front = isFront();
        // Picks the first camera whose facing differs from the current one. If no camera faces the
        // other way, nothing is released and the current camera is returned.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) != front) {
                // The old camera is released before the new one is opened, so only one camera is
                // held at a time.
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
                cameraPosition = i;
                return initCameraPreview();
            }
        }
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped before restarting, so setPreviewDisplay and startPreview run
        // again on the changed surface.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is stopped but kept open, so surfaceCreated can restart it on a new surface.
        surfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
