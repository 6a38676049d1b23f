/*
 * Static helpers that each work alone. The device id falls back from ANDROID_ID to a random id
 * kept in the SDK's preferences. The MAC and IP come from NetworkInterface, and the version, app
 * name and assets text come from the PackageManager and AssetManager. The MAC, IP, version and
 * assets lookups catch failures and return fixed fallbacks; the other helpers have no catch.
 */
package com.zallato.sdk.utils.phone;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.utils.sp.SSFuseSharedPreferencess;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Device and app facts for the SDK's and the account centre's requests. Nothing here calls out of
 * the device.
 */
public class PhoneInfoUtil {

    /**
     * The device id: Android's ANDROID_ID, or the install id where that is missing. Always at
     * least 6 characters.
     */
    public static String getIMEI(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID, or one under 6 characters such as "abc12", takes the install id
        // instead. That id is 32 hex digits, so the length rule still holds.
        return androidId != null && androidId.length() >= 6 ? androidId : getUDID(context);
    }

    /**
     * An id made once per install and kept in the SDK's preferences.
     */
    public static String getUDID(Context context) {
        // The empty default makes a missing key and a saved empty value both count as absent.
        String udid = SSFuseSharedPreferencess.getSharedPreferences(context, "udid", "");
        if (TextUtils.isEmpty(udid)) {
            // Removing the dashes turns the 36-character UUID text into 32 hex digits.
            udid = UUID.randomUUID().toString().replace("-", "");
            // Saved before returning, so later calls, including getIMEI's fallback, get the same
            // id while the preference remains.
            SSFuseSharedPreferencess.saveSharedPreferences(context, "udid", udid);
        }
        return udid;
    }

    /**
     * The wifi interface's hardware address; Android's placeholder 02:00:00:00:00:00 where the
     * system does not give it.
     */
    public static String getMAC(Context context) {
        try {
            // Only the interface named wlan0 is looked at. A missing interface or a null hardware
            // address falls through to the placeholder.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // A colon goes before every byte except the first, so bytes 0x0a and 0xff
                    // start the text as "0a:ff".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * The app's versionName.
     */
    public static String getPhoneGameVersion(Context context) {
        try {
            // Flag 0 asks for only the basic package info, which already holds versionName. Any
            // failure gives "" instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // String.valueOf turns the label's CharSequence into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The trimmed text of an assets file, "" if it cannot be read.
     */
    public static String getFromAssets(String fileName) {
        try (InputStream in = ZallaToFuseSDK.getInstance().getContext().getAssets().open(fileName)) {
            // The buffer is sized by available() and filled by a single read, and only the count
            // that read returns is decoded. Math.max turns a -1 from the read into an empty
            // result.
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            return new String(buffer, 0, Math.max(read, 0), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's own address on its network, as the SDK reports it.
     */
    public static String getNetIp() {
        // Reads the SDK's current Activity as the context, so the SDK must already hold one.
        return getIPAddress(ZallaToFuseSDK.getInstance().getContext());
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; 127.0.0.1 without one.
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, so 16-byte IPv6 addresses are passed over. The
                    // first match in enumeration order wins.
                    if (address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
