/*
 * Reports whether a package is installed by asking the package manager for its info, treating only
 * NameNotFoundException as absent.
 */
package com.zalrenia.imeasuresdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    // 判断应用是否已安装
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
