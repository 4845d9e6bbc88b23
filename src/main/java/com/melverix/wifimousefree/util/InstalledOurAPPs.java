/*
 * Reports whether a package with the given name is installed. It scans every entry the package
 * manager returns and matches names case-insensitively, so an empty list yields false.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class InstalledOurAPPs {

    public static boolean isInstalled(Context context,String packageName){
        PackageManager pkManager=context.getPackageManager();
        List<PackageInfo> paklist = pkManager.getInstalledPackages(0);
        for(int i=0;i<paklist.size();i++){
            PackageInfo pi = paklist.get(i);
            if (pi.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
