/*
 * Static helpers used across the SDK: a debug-log switch, string checks, time and id values, MD5
 * hex digests, class lookup by name, package and version facts, bitmap decoding and two view
 * measurements. Methods that need a Context fall back through contextOf to the one held by MECore,
 * so their results depend on MECore having been set up. The debug flag is static and shared by
 * every logd caller.
 */
package com.qualemex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.qualemex.game.atme.MECore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 通用工具方法
 */
public class MEUtils {

    /**
     * Process-wide and off by default, so logd writes nothing until enableDebug(true) is called.
     */
    private static boolean sEnableDebug = false;

    public static void enableDebug(boolean enable) {
        sEnableDebug = enable;
    }

    public static boolean isEnableDebug() {
        return sEnableDebug;
    }

    /**
     * Writes to the debug log only while debug is enabled.
     */
    public static void logd(String tag, String msg) {
        if (sEnableDebug) {
            // String.valueOf makes a null message print as "null" instead of failing inside Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 当前时间戳，单位：秒
     */
    public static String timestamp() {
        // Integer division drops the milliseconds, so 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 32 lowercase hex digits of the MD5 of the string's UTF-8 bytes.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive and %02x pads to two digits. So
                // byte -1 prints "ff" and byte 5 prints "05"; the 16 digest bytes give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /**
     * 按类名取得类，类不存在时返回null（该渠道的适配类没有打包）
     */
    public static Class<?> classFrom(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            logd("MEUtils", "class not found: " + className);
            return null;
        }
    }

    /**
     * A null context means the one MECore was initialised with.
     */
    static Context contextOf(Context cxt) {
        // Reads MECore.instance().mContext, so a null argument gives whatever Context that field
        // holds, possibly null; the callers below check for null.
        return cxt != null ? cxt : MECore.instance().mContext;
    }

    public static String getGamePkgName() {
        Context cxt = contextOf(null);
        return cxt == null ? "" : cxt.getPackageName();
    }

    /**
     * 游戏版本号（versionName），取不到时返回空串
     */
    public static String getGameVersion(Context cxt) {
        cxt = contextOf(cxt);
        if (cxt == null) return "";
        try {
            // versionName is null when the manifest sets none; that case and an unknown package
            // both return an empty string.
            String version = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void addVersionInfo(Bundle bundle) {
        // sdkVersion is a fixed literal. gameVersion uses the fallback Context, so it is empty
        // until MECore holds one.
        bundle.putString("sdkVersion", "1.0.1");
        bundle.putString("gameVersion", getGameVersion(null));
        bundle.putString("osVersion", MEDevice.getDeviceVersion());
    }

    public static Bitmap Bytes2Bitmap(byte[] b) {
        // Null or empty input gives null without calling the decoder; BitmapFactory also gives
        // null for bytes it cannot decode.
        if (b == null || b.length == 0) return null;
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * 文字全部显示时的高度（含上下内边距），不受setHeight限制；尚未排版时为0
     */
    public static int getRealTextViewHeight(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) return 0;
        // getLineTop(lineCount) is the bottom of the last line, which is the full text height. The
        // compound paddings add the padding plus any drawables above and below.
        return layout.getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }

    /**
     * 扩大view的点击区域，单位：像素。在父view排版后设置
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
                                               final int left, final int right) {
        final View parent = (View) view.getParent();
        // Posting to the parent defers the work until after the current layout pass, so getHitRect
        // sees the laid-out bounds in the parent's coordinates.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // Each side moves outward by its own amount; a hit rect with top 40 and top=10
                // starts at 30.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // A parent holds a single TouchDelegate, so expanding a second child of the same
                // parent replaces the first child's expansion.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
