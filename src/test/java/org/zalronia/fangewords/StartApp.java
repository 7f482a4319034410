/*
 * Starts the app as a user would and reports what the search screen shows: every text on it, the
 * multi-content WebView's last URL and the texts of each dialog still showing. It then renders the
 * window to a PNG. The test first waits until a second dialog has been shown. Native graphics mode
 * and the fixed screen qualifier make the drawn bitmap real pixels at a set size and density.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.zalronia.fangewords.Search.SearchActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the search screen as a user does (the stub server started
 * and set as the server address, storage allowed), prints what the screen and its dialogs show
 * and writes target/search-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SearchActivity activity = launchSearch();
        // getShownDialogs also keeps dialogs already dismissed, so the count passes one once a
        // second dialog has been shown. Closed dialogs are skipped below with isShowing.
        waitFor("the update check's answer", () -> ShadowDialog.getShownDialogs().size() > 1);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== Search screen (server " + serverUrl + ")");
        for (String text : texts(decor)) System.out.println("  " + text);
        System.out.println("  [multi-content page] " + org.robolectric.Shadows.shadowOf(activity.mWebView).getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("== Dialog");
            for (String text : texts(dialog.getWindow().getDecorView())) System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size in pixels, so the whole window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        File png = new File("target", "search-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect. A false result means nothing
            // usable was written, and the test fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("== Screenshot: " + png.getPath());
    }
}
