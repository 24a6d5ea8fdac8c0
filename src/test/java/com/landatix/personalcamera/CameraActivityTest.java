/*
 * Robolectric tests of CameraActivity with native graphics and a camera shadow whose JPEG callback
 * receives bytes the test chooses. openCamera grants the three permissions, lets a host activity
 * call openCameraForResult and builds the camera from the intent it started. A shutter tap or
 * album pick then leads the camera to start the crop screen for a result, which nextStarted waits
 * for because the photo is handled on a worker thread. crop runs that screen and passes its answer
 * back, and returnedPhoto decodes the Base64 JPEG the camera finally returns; DeviceCamera's
 * static fields are reset in setUp.
 */
package com.landatix.personalcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;

import com.talberel.pluginContainer.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {

    /** The host's camera: a device hands the JPEG callback the sensor's photo (Robolectric's hands an empty array). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The bytes each shot hands to the JPEG callback: a 1200x900 photo from setUp, or other
         * bytes set by some tests.
         */
        static byte[] jpeg;
        /**
         * When true, open throws as a device without a reachable camera service would.
         */
        static boolean broken;
        /**
         * Counts takePicture calls, so tests can see whether a shot was taken.
         */
        static int shots;
        @RealObject Camera self;

        @Implementation
        protected static Camera open() {
            // Otherwise open() without an id always gets camera 0, the back camera registered in
            // setUp.
            if (broken) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(0);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            // The shutter and JPEG callbacks run at once on the calling thread; the raw callback
            // is never called.
            shots++;
            shutter.onShutter();
            jpg.onPictureTaken(jpeg, self);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static state is cleared so one test's broken camera or shot count doesn't reach the
        // next.
        DeviceCamera.broken = false;
        DeviceCamera.shots = 0;
        // a 4:3 sensor mounted at 90° (back) and 270° (front), as on most phones
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        DeviceCamera.jpeg = jpeg(1200, 900);
        // The public Downloads folder must exist; the NoDownloads test shows that the crop fails
        // when it can't be written.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A noisy photo, so that its JPEG size depends on the quality. */
    private static byte[] jpeg(int w, int h) {
        // Red grows with x, green with y, and blue is random; for example, x 600 of w 1200 gives
        // red 600*255/1200 = 127.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels on every call of the same size.
        Random random = new Random(7);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                row[x] = 0xFF000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | random.nextInt(256);
            }
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private CameraActivity openCamera(Bundle extras) {
        // Granted up front so openCameraForResult starts the camera at once instead of asking, as
        // permissionsAreAskedAndTheAnswerDecides shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.openCameraForResult(host, extras, 1003);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The host must have started CameraActivity with the caller's request code.
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1003, started.requestCode);
        // The camera is built from the very intent the host started, extras included.
        return Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    }

    /** Waits for the activity to start one for a result (the photo is handled on a worker thread). */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds, running the main looper before each check.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }

    /** Runs the crop screen the camera started and hands its answer back to the camera. */
    private static void crop(CameraActivity camera, ShadowActivity.IntentForResult started) {
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        // Only create is run; the crop screen must finish there, leaving a result code and intent.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).create().get();
        assertTrue(crop.isFinishing());
        // Hands that result to the camera as if the crop screen had returned.
        shadowOf(camera).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static Bitmap returnedPhoto(CameraActivity camera, long maxBytes) {
        assertTrue(camera.isFinishing());
        // The result code is the camera's own START_CAMERA_FOR_RESULT_CODE.
        assertEquals(CameraActivity.START_CAMERA_FOR_RESULT_CODE, shadowOf(camera).getResultCode());
        byte[] jpeg = Base64.decode(shadowOf(camera).getResultIntent()
                .getStringExtra(CameraActivity.GET_PICTURE_BASE64_KEY), Base64.DEFAULT);
        // The returned JPEG must fit the byte limit the test expects.
        assertTrue("jpeg of " + jpeg.length + " bytes", jpeg.length <= maxBytes);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void captureIsTurnedSavedCroppedAndReturnedWithinMaxBytes() throws Exception {
        Bundle extras = new Bundle();
        // Caps the returned JPEG at 12000 bytes.
        extras.putLong(CameraActivity.INTENT_EXTRA_BITMAP_MAX_BYTES, 12000);
        CameraActivity camera = openCamera(extras);
        // The grid overlay shows on start.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_grid).getVisibility());
        camera.findViewById(R.id.iv_take_picture).performClick();
        ShadowActivity.IntentForResult started = nextStarted(camera);
        // the back camera's 1200x900 frame, turned 90°, lies under DCIM/Camera
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        // Exactly one photo is saved for one shot.
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is read, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals(900, bounds.outWidth);
        assertEquals(1200, bounds.outHeight);

        crop(camera, started);
        Bitmap photo = returnedPhoto(camera, 12000);
        assertEquals(358, photo.getWidth());
        assertEquals(441, photo.getHeight());
    }

    @Test
    public void albumPictureIsCroppedToItsOwnRatio() throws Exception {
        CameraActivity camera = openCamera(null);
        camera.findViewById(R.id.bt_album).performClick();
        // The album button starts a pick intent, read back from the shadow.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        final byte[] picture = jpeg(800, 600);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Reading this URI yields an 800x600 JPEG, standing in for the picked picture.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The pick result starts the crop screen directly, with no wait through nextStarted.
        crop(camera, shadowOf(camera).getNextStartedActivityForResult());
        // No byte limit was passed, yet the result must fit 51200 bytes.
        Bitmap photo = returnedPhoto(camera, 51200);
        assertEquals(385, photo.getWidth());
        assertEquals(411, photo.getHeight());
    }

    @Test
    public void failedCropToastsAndKeepsTheScreen() throws Exception {
        CameraActivity camera = openCamera(null);
        camera.findViewById(R.id.bt_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        Uri notAPicture = Uri.parse("content://media/external/images/media/8");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(notAPicture,
                () -> new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(notAPicture));

        crop(camera, shadowOf(camera).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.take_camera_crop_failed), ShadowToast.getTextOfLatestToast());
        // On failure the camera stays open.
        assertTrue(!camera.isFinishing());
    }

    /** Waits until the shutter takes taps again (the photo is handled on a worker thread). */
    private static void awaitShutter(View shutter) throws InterruptedException {
        // Stops as soon as the shutter is clickable, trying at most 400 times 25 ms.
        for (int i = 0; i < 400 && !shutter.isClickable(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shutter.isClickable());
        // The latest dialog must be closed once the shutter is free.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedCaptureFreesTheShutterAndCropsNoEarlierPhoto() throws Exception {
        CameraActivity camera = openCamera(null);
        View shutter = camera.findViewById(R.id.iv_take_picture);
        // The first shot gets bytes that are not a JPEG, so handling fails and only the shutter
        // comes back.
        DeviceCamera.jpeg = "not a picture".getBytes();
        shutter.performClick();
        awaitShutter(shutter);
        DeviceCamera.jpeg = jpeg(400, 300);
        // A valid 400x300 photo then reaches the crop screen.
        shutter.performClick();
        assertNotNull(nextStarted(camera));
        // the photo folder can no longer be written
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The folder is emptied so it can be deleted, then a plain file of the same name takes its
        // place.
        for (File photo : folder.listFiles()) {
            photo.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        shutter.performClick();
        awaitShutter(shutter);
        // The third shot, unable to save, starts no crop, not even of the second photo.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
    }

    /** A system that lets no file be written into the public Downloads folder. */
    @Implements(Environment.class)
    public static class NoDownloads extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // /dev/null is not a folder, so no file can be created under it.
            return new File("/dev/null");
        }
    }

    @Test
    @Config(shadows = NoDownloads.class)
    public void unwritableDownloadsToastsAndKeepsTheScreen() throws Exception {
        CameraActivity camera = openCamera(null);
        camera.findViewById(R.id.iv_take_picture).performClick();
        // The shot itself succeeds; the failure comes at the crop.
        crop(camera, nextStarted(camera));
        assertEquals(app.getString(R.string.take_camera_crop_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void noCameraShowsTheFailureDialog() {
        // open throws, so the camera never opens.
        DeviceCamera.broken = true;
        CameraActivity camera = openCamera(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        camera.findViewById(R.id.iv_take_picture).performClick();
        // With the failure dialog up, tapping the shutter takes no picture.
        assertEquals(0, DeviceCamera.shots);
    }

    @Test
    public void countdownDelaysTheShot() throws Exception {
        CameraActivity camera = openCamera(null);
        // Switching the timer on toasts the countdown string formatted with 3.
        camera.findViewById(R.id.cb_time).performClick();
        assertEquals(app.getString(R.string.take_camera_countdown, 3), ShadowToast.getTextOfLatestToast());
        camera.findViewById(R.id.iv_take_picture).performClick();
        // A second tap during the countdown adds no shot; only one is counted below.
        camera.findViewById(R.id.iv_take_picture).performClick();
        TextView number = camera.findViewById(R.id.tv_number_anim);
        assertEquals("3", number.getText().toString());
        // At 2900 ms the number shows 1 and no picture is taken yet; 200 ms later, at 3100 ms,
        // exactly one shot is taken and the number is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("1", number.getText().toString());
        assertEquals(0, DeviceCamera.shots);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, DeviceCamera.shots);
        assertEquals(View.GONE, number.getVisibility());
        assertNotNull(nextStarted(camera));
    }

    /**
     * Drains the host's started-for-result queue and reports whether any entry targets
     * CameraActivity; the call consumes the entries it reads.
     */
    private static boolean startedCamera(Activity host) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(host).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && CameraActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void permissionsAreAskedAndTheAnswerDecides() {
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        CameraActivity.openCameraForResult(host, null, 1003);
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // The camera asks for three permissions.
        assertEquals(3, asked.requestedPermissions.length);
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; one denial is enough for no camera to
        // start.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, -1});
        assertTrue(!startedCamera(host));

        host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        CameraActivity.openCameraForResult(host, null, 1003);
        asked = shadowOf(host).getLastRequestedPermission();
        // With all three granted, the camera is started.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(startedCamera(host));
    }
}
