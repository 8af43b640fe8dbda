/*
 * Turns a resource name into its integer id through Resources.getIdentifier, looking in the
 * running app's own package. Each public getter fixes the resource type string, so getString(ctx,
 * "me_login_unlogin_tip") looks up string/me_login_unlogin_tip.
 */
package com.qualemex.game;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host package, so the SDK code needs no R class.
 */
public class MEResourceUtil {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getArray(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when the package has no resource of that name and type. 0 is not a valid
        // resource id, so the result should not be used blindly.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
