package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Test;
import org.zalronia.fangewords.Search.SearchActivity;

/** The drawer, opened from the search bar's menu button; its switches and the word-add method. */
public class DrawerTest extends ServerTestBase {

    @Test
    public void drawerSwitchesAndWordAddMethod() throws Exception {
        SearchActivity activity = launchSearch();
        activity.findViewById(R.id.left_action).performClick();
        idle();
        assertFalse("the drawer's items are refreshed as it opens", activity.mMenuSwitchHover.isChecked());

        // word-add method: "ask each time" is the default; choosing "current list" stores it
        drawer(activity, R.id.app_menu_item_mark);
        assertTrue(org.zalronia.fangewords.Setting.Settings.getAskEachTime());
        popup(1);
        assertFalse(org.zalronia.fangewords.Setting.Settings.getAskEachTime());

        // hover switch without the overlay permission opens the system's permission screen
        drawer(activity, R.id.app_menu_item_hover);
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());

        // offline voice: without the Google app an alert explains; with it the switch and setting flip
        drawer(activity, R.id.app_menu_item_wall);
        assertNotNull(dialogWith("需要 Google 语音识别"));
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(app.getPackageManager()).installPackage(google);
        drawer(activity, R.id.app_menu_item_wall);
        assertTrue(activity.mMenuSwitchOffline.isChecked());
        assertTrue(org.zalronia.fangewords.Setting.Settings.getShouldVoiceEngineOffline());
        assertNotNull(dialogWith("已开启离线语音识别"));
    }
}
