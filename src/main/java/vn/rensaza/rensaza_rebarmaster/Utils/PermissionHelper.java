package vn.rensaza.rensaza_rebarmaster.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder for storage permission state. The grant flags are static.
 */
public class PermissionHelper {
    private static PermissionHelper instance;
    private WeakReference<Context> context;
    private static boolean readGranted, writeGranted;
    private static final String[] everything = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private PermissionHelper(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * The context of the latest call is kept, weakly, so a request goes to the Activity that asks
     * and a closed one is not held.
     */
    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper(context);
        }
        instance.context = new WeakReference<>(context);
        return instance;
    }

    public void requestPermissions() {
        // The latest context must be an Activity. Results come back with request code 1011. Camera
        // is not requested here.
        if(Build.VERSION.SDK_INT>= 23)
            ActivityCompat.requestPermissions((Activity) context.get(), storage,1011);
    }

    /**
     * Flags only ever change to true; a revoked permission is not seen here.
     */
    public void refreshGrants(){
        if(ContextCompat.checkSelfPermission(context.get(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            readGranted = true;
        if(ContextCompat.checkSelfPermission(context.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            writeGranted = true;

    }

    public boolean isReadGranted() {
        return readGranted;
    }

    public boolean isWriteGranted() {
        return writeGranted;
    }
}
