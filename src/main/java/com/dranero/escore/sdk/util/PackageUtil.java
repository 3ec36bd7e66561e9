/*
 * Checks whether a package is present, and launches a package's launch activity; both methods
 * report the result as a boolean and never throw.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.AlsaLia.net.engine.LogUtil;

public class PackageUtil {
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data. An unknown name throws NameNotFoundException, which gives false.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info == null) {
                installed = false;
            } else {
                installed = true;
            }
        } catch (Exception ex) {
            installed = false;
        }
        return installed;
    }

    public static boolean openPackage(Context ctx, String pkgName) {
        boolean finish = false;
        try {
            // Null when the package is missing or has no launcher entry point.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);

            if (intent == null) {
                finish = false;
            } else {
                // NEW_TASK lets the activity be started from a non-Activity context such as an
                // application or a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                finish = true;
            }

        } catch (Exception ex) {
            finish = false;
            LogUtil.error("[ERR]", "openPackage: " + ex);
        }
        return finish;
    }
}
