/*
 * Reads this app's display label and lists the entries of an asset folder, both through the
 * wrapped Context.
 */
package com.renrimex.phcallerid.screeenutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class AppInfoHelper {
    Context context;
    public AppInfoHelper(Context context1) {
        context = context1;
    }

    public final String getAppName() {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            appInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to "Unknown" when the package lookup throws NameNotFoundException.
        return (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "Unknown");
    }

    /**
     * Returns the entry names directly under the asset path. Returns an empty list when the folder
     * is empty or when listing throws.
     */
    public final ArrayList<String> listAssetFiles(String path) {

        ArrayList<String> returnedList = new ArrayList<String>();
        String [] list;
        try {
            list = context.getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    returnedList.add(file);
                }

            }
        } catch (Exception e) {

        }

        return returnedList ;
    }


}
