/*
 * Static helpers: one reports whether a package is installed and enabled, the other turns text
 * into a lowercase hex MD5 digest.
 */
package com.melverix.wifimousefree.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class utils {
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            // An installed but disabled package returns false, the same as a missing one.
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String md5(String input) {
        // Empty input returns "" without hashing; null input throws from isEmpty.
        if(input.isEmpty())
            return "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking makes negative bytes positive, and single-digit values get a leading
                // zero (0x0A becomes "0a"), so each digest byte takes two characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
