package dordelin.alldict.com.base.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Answers from the platform's permission check; a missing permission is asked for from the
 * activity, so the user can grant it and try again.
 */
public class PermissionChecker {

    public static boolean hasPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }
}
