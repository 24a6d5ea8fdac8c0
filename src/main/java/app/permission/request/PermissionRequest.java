/*
 * Checks a set of runtime permissions and asks the user for any that are not yet held, through the
 * activity-result registry of the ComponentActivity found behind the given context.
 * requestPermissions keeps only the missing permissions and calls onPermissionGranted at once when
 * there are none. Otherwise it registers a one-off launcher under a fresh key and launches it.
 * onResult turns the result map into exactly one listener call: granted, denied, or sent to
 * settings when a refused permission may no longer be asked for.
 */
package app.permission.request;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 运行时权限申请：已全部授予时立即回调 onPermissionGranted，否则向用户申请，
 * 结果经 Activity 的 ActivityResultRegistry 返回（AppCompatActivity 等 ComponentActivity 均可用）。
 */
public class PermissionRequest {

    public interface PermissionListener {
        // 全部权限已授予
        void onPermissionGranted();

        // 有权限被拒绝
        void onPermissionDenied();

        // 有权限被永久拒绝（不再询问），只能去设置页开启
        void onPermissionSetting(boolean isAlwaysDenied);
    }

    /**
     * Source of the registry keys, so each request gets a distinct key and two requests from one
     * activity do not replace each other's callbacks.
     */
    private static final AtomicInteger sNextKey = new AtomicInteger();

    private final PermissionListener listener;

    public PermissionRequest(PermissionListener listener) {
        this.listener = listener;
    }

    public void requestPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        Context base = context;
        // Walks down wrapper contexts, such as a themed wrapper around an activity, until it finds
        // a ComponentActivity or the chain ends.
        while (!(base instanceof ComponentActivity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof ComponentActivity)) {
            // 非界面上下文无法弹出申请
            listener.onPermissionDenied();
            return;
        }
        final ComponentActivity activity = (ComponentActivity) base;
        // The callback needs the launcher in order to unregister it, but register returns the
        // launcher only after the callback is built, so the callback reaches it through this
        // one-slot list.
        final List<ActivityResultLauncher<String[]>> holder = new ArrayList<>(1);
        holder.add(activity.getActivityResultRegistry().register(
                "permission_request#" + sNextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        holder.get(0).unregister();
                        onResult(activity, result);
                    }
                }));
        holder.get(0).launch(missing.toArray(new String[0]));
    }

    private void onResult(ComponentActivity activity, Map<String, Boolean> result) {
        // An empty map counts as a denial, so an answer with no entries never reports success.
        boolean denied = result.isEmpty();
        boolean alwaysDenied = false;
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.getKey())) {
                    alwaysDenied = true;
                }
            }
        }
        // Example: CAMERA granted and a storage permission refused while its rationale may still
        // be shown gives denied true and alwaysDenied false, so onPermissionDenied is called.
        if (!denied) {
            listener.onPermissionGranted();
        } else if (alwaysDenied) {
            listener.onPermissionSetting(true);
        } else {
            listener.onPermissionDenied();
        }
    }
}
