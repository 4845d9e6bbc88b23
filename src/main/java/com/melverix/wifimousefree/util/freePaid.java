/*
 * Keeps the pro unlock, a trial unlock and per-feature enable flags in the app's sharedData
 * preference store. Each feature flag is stored under the MD5 hex of a fixed word rather than the
 * word itself, so a reader and its writer must both pass the same word through getMd5Hash. Pro
 * status is also cached in a static field shared by all instances. The constructor, setoncePro,
 * setPaidVersion and readFPfromDB set that field, and isPaidVersion checks it before falling back
 * to the stored flag. The trial uses its own unhashed keys, one for the on-flag and one for the
 * start day.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class freePaid {
    /**
     * Static, so one instance setting it makes isPaidVersion true on every instance for the rest
     * of the process; only readFPfromDB can set it back to false.
     */
    static private Boolean bProVer = false;

    /**
     * Sets only the in-memory flag; nothing is written to preferences, so it is lost when the
     * process ends.
     */
    public void setoncePro()
    {
        bProVer = true;
    }

    public void setTempPaidVersion()
    {
        // Once a trial is recorded this returns early, so later calls never move the start day
        // forward.
        if (sharedData.getDefault(mContext).getBoolean("tempversion", false) == true)
            return;

        sharedData.getDefault(mContext).saveBoolean("tempversion", true);
        // Stores whole days since the epoch (milliseconds / 1000 / 60 / 60 / 24), the same unit
        // isTempPaidVersion compares against.
        sharedData.getDefault(mContext).saveLong("tempversionstart", System.currentTimeMillis() / 1000L / 60L / 60L / 24L); //today
        bProVer = true;
    }

    public boolean isTempPaidVersion()
    {
        // With no stored start day this defaults to today, which gives a difference of 0.
        long days = sharedData.getDefault(mContext).getLong("tempversionstart", System.currentTimeMillis() / 1000L / 60L / 60L / 24L);

        if (sharedData.getDefault(mContext).getBoolean("tempversion", false) == false)
            return false;

        long current_days = System.currentTimeMillis() / 1000L / 60L / 60L / 24L;
        // The window includes both ends: a trial that started on day 19000 is still on at day
        // 19014 (difference 14) and off at day 19015.
        if (current_days - days <= 14)
            return true;
        else
            return false;
    }

    public void setPaidVersion()
    {
        // Uses the same hashed key that readFPfromDB and isPaidVersion read, so the unlock
        // survives a restart.
        String ver_hash = getMd5Hash("pro");

        sharedData.getDefault(mContext).saveBoolean(ver_hash, true);
        bProVer = true;
    }

    public void readFPfromDB()
    {
        String ver_hash = getMd5Hash("pro");
        // Overwrites the cache with the stored value, which can clear a flag set only by
        // setoncePro or by the constructor's token match.
        bProVer = sharedData.getDefault(mContext).getBoolean(ver_hash, false);
    }

    public Boolean isPaidVersion()
    {
        if (bProVer == true)
            return true;

        String ver_hash = getMd5Hash("pro");
        return (sharedData.getDefault(mContext).getBoolean(ver_hash, false));
    }

    public void setFileExplorer(boolean enable)
    {
        String ver_hash = getMd5Hash("fileexplorer");
        sharedData.getDefault(mContext).saveBoolean(ver_hash, enable);
    }

    public boolean isFileExplorer()
    {
        String ver_hash = getMd5Hash("fileexplorer");
        return (sharedData.getDefault(mContext).getBoolean(ver_hash, false));
    }

    public boolean isRemoteapplications()
    {
        String feature_hash = getMd5Hash("remoteapplications");
        return (sharedData.getDefault(mContext).getBoolean(feature_hash, false));
    }

    public void setRemoteapplications()
    {
        String feature_hash = getMd5Hash("remoteapplications");
        sharedData.getDefault(mContext).saveBoolean(feature_hash, true);

    }

    public boolean isJoystick()
    {
        String joystick = getMd5Hash("joystick");
        return (sharedData.getDefault(mContext).getBoolean(joystick, false));
    }

    public void setJoystick(boolean bEnabled)
    {
        String joystick = getMd5Hash("joystick");
        sharedData.getDefault(mContext).saveBoolean(joystick, bEnabled);
    }

    public void setLuminatiJoystick(boolean bEnabled)
    {
        String joystick = getMd5Hash("lumjoystick");
        sharedData.getDefault(mContext).saveBoolean(joystick, bEnabled);
    }

    public boolean isLuminatiJoystick()
    {
        String joystick = getMd5Hash("lumjoystick");
        return (sharedData.getDefault(mContext).getBoolean(joystick, false));
    }

    public boolean isShowOrHideAds()
    {
        String adssite = getMd5Hash("ads");
        // Unlike the other flags this one defaults to true, so ads show until setShowAds(false)
        // has been stored.
        return (sharedData.getDefault(mContext).getBoolean(adssite, true));
    }
    public void setShowAds(boolean bShow)
    {
        String adssite = getMd5Hash("ads");
        sharedData.getDefault(mContext).saveBoolean(adssite, bShow);
    }

    public boolean isMediaController()
    {
        String media = getMd5Hash("media");
        return (sharedData.getDefault(mContext).getBoolean(media, false));
    }

    public void setMediaController(boolean bEnabled)
    {
        String media = getMd5Hash("media");
        sharedData.getDefault(mContext).saveBoolean(media, bEnabled);
    }

    public boolean isExplorer()
    {
        String explorer = getMd5Hash("explorer");
        return (sharedData.getDefault(mContext).getBoolean(explorer, false));
    }
    public void setExplorer()
    {
        String explorer = getMd5Hash("explorer");
        sharedData.getDefault(mContext).saveBoolean(explorer, true);
    }
    public boolean isfullkeyboard()
    {
        String media = getMd5Hash("keyboard");
        return (sharedData.getDefault(mContext).getBoolean(media, false));
    }

    public void setFullkeyboard(boolean bEnabled)
    {
        String media = getMd5Hash("keyboard");
        sharedData.getDefault(mContext).saveBoolean(media, bEnabled);
    }

    public void setLuminatiFullkeyboard(boolean bEnabled)
    {
        String media = getMd5Hash("lumkeyboard");
        sharedData.getDefault(mContext).saveBoolean(media, bEnabled);
    }

    public boolean isLuminatifullkeyboard()
    {
        String media = getMd5Hash("lumkeyboard");
        return (sharedData.getDefault(mContext).getBoolean(media, false));
    }

    public boolean isRDP() {
        String rdp = getMd5Hash("RDP");
        return (sharedData.getDefault(mContext).getBoolean(rdp, false));
    }

    public void setRDP(boolean isRDP)
    {
        String rdp = getMd5Hash("RDP");
        sharedData.getDefault(mContext).saveBoolean(rdp, isRDP);
    }

    private final Context mContext;
    public static String REMOTE_LEFT_TIMES = "remotelefttimes";

    /**
     * Returns the digest as 32 lowercase hex digits. BigInteger drops leading zeros, so a digest
     * starting with byte 0x0a would print 31 digits, and the loop pads it back to 32. Returns null
     * if the MD5 algorithm is unavailable.
     */
    private String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            StringBuilder md5 = new StringBuilder(number.toString(16));

            while (md5.length() < 32)
                md5.insert(0, "0");

            return md5.toString();

        } catch (NoSuchAlgorithmException e) {

            return null;
        }
    }

    public freePaid(Context context) {
        mContext = context;

        // If pro is not set, the stored "token" string is compared with the hash of a fixed word,
        // and a match turns on only the cached flag. mContext must be assigned first because
        // isPaidVersion reads preferences.
        if (isPaidVersion() == false) {
            String pro_md5 = getMd5Hash("wifimouseypro");
            String token = sharedData.getDefault(mContext).getString("token", "");
            if (pro_md5 !=null && pro_md5.equals(token)) {
                bProVer = true;
            }
        }
    }

    public int startCheck() {
        long current = System.currentTimeMillis() / 1000L;
        sharedData.getDefault(mContext).getLong("firsttime", current);
        boolean review = sharedData.getDefault(mContext).getBoolean("rating", false);

        // Math.random() is below 1, so this gives 0 to 49. While the stored "rating" flag is
        // false, a draw of 2 is turned into 0.
        int ret = (int)(Math.random() * 50f);

        if (review == false) {
            if (ret == 2)
                ret = 0;
        }
        return ret;
    }
}
