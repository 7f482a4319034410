package org.zalronia.fangewords.Hover.Permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.zalronia.fangewords.Tools.MyApplication;

/**
 * The overlay (draw over other apps) permission that the hover card and global lookup need.
 */
public class HoverPermission {

    private static HoverPermission instance;

    public static HoverPermission shared() {
        if (instance == null) {
            instance = new HoverPermission();
        }
        return instance;
    }

    public boolean hasHoverPermission() {
        return Settings.canDrawOverlays(MyApplication.getContext());
    }

    /**
     * Opens the system screen where the user allows the overlay for this app.
     */
    public void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
