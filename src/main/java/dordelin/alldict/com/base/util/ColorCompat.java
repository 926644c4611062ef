/*
 * Returns a color resource's value, using ContextCompat on API 23 and later and the older
 * Resources.getColor call below that.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class ColorCompat {
    public static int getColorCompat(Context context, int colorResource) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, colorResource);
        }else {
            return context.getResources().getColor(colorResource);
        }
    }
}
