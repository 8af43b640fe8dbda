/*
 * Static getters for device facts: model and OS release from Build, a persistent identifier, the
 * Wi-Fi MAC and SSID, and a local IP address. Methods that take a Context resolve a null one
 * through MEUtils.contextOf. They return an empty string when no Context is available or a value
 * is missing. getOpenUDID keeps its result in the me_device preferences, so later calls return the
 * stored value instead of reading the system again.
 */
package com.qualemex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息。Context参数为null时使用MECore初始化时的Context；取不到的值为空串
 */
public class MEDevice {

    private static final String PREFS_NAME = "me_device";
    private static final String KEY_OPEN_UDID = "open_udid";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备唯一标识：ANDROID_ID，没有时生成一个随机标识。首次取得后保存，之后总是返回同一个值
     */
    public static String getOpenUDID(Context cxt) {
        cxt = MEUtils.contextOf(cxt);
        if (cxt == null) return "";
        SharedPreferences prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A stored value always wins, so ANDROID_ID is only read while nothing is stored yet.
        String udid = prefs.getString(KEY_OPEN_UDID, null);
        if (MEUtils.isNullOrEmpty(udid)) {
            udid = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (MEUtils.isNullOrEmpty(udid)) {
                // Random fallback: a UUID with its four dashes removed, leaving 32 hex digits.
                udid = UUID.randomUUID().toString().replace("-", "");
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a second call in the same process already sees this value.
            prefs.edit().putString(KEY_OPEN_UDID, udid).apply();
        }
        return udid;
    }

    public static String getMACAddress(Context cxt) {
        WifiInfo info = wifiInfo(cxt);
        String mac = info == null ? null : info.getMacAddress();
        // Missing Wi-Fi info and a null address both come out as an empty string rather than null.
        return mac == null ? "" : mac;
    }

    public static String getWifiSSID(Context cxt) {
        WifiInfo info = wifiInfo(cxt);
        String ssid = info == null ? null : info.getSSID();
        return ssid == null ? "" : ssid;
    }

    /**
     * Shared by the MAC and SSID getters. It gets the Wi-Fi service through the application
     * Context and returns null when the Context or the service is unavailable.
     */
    private static WifiInfo wifiInfo(Context cxt) {
        cxt = MEUtils.contextOf(cxt);
        if (cxt == null) return null;
        WifiManager wm = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * 第一个非回环地址
     *
     * @param useIPv4 true取IPv4地址，false取IPv6地址（去掉%后的网卡名）
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are walked in the order the system reports them, and
            // the first non-loopback address of the requested family is returned.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    boolean isIPv4 = addr instanceof Inet4Address;
                    if (useIPv4 == isIPv4) {
                        String host = addr.getHostAddress();
                        // IPv6 text may carry a zone after '%', so "fe80::1%wlan0" becomes
                        // "fe80::1"; IPv4 text has no '%' and is returned whole.
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
