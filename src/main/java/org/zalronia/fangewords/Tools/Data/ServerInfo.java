/*
 * Builds every server URL the app uses from one mutable root. init replaces the built-in root with
 * the configured server name when one is set, so it must run before URLs are built for them to
 * point at that server. Some URLs pass through the append helpers. Each helper skips a parameter
 * that is already present and joins with ? or & depending on whether the URL already has a query.
 */
package org.zalronia.fangewords.Tools.Data;

import android.net.Uri;

import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.Setting.Settings;

public class ServerInfo {

    public static String urlRoot = "https://203.0.113.10";

    public static void init() {
        // A null or empty server name keeps the built-in root.
        if (Settings.getServerName() == null || Settings.getServerName().isEmpty()) {
        } else {
            urlRoot = Settings.getServerName();
        }
    }

    public static String urlMulticontents() {
        return urlRoot + "/Home/Multi-Contents/current_version/Index.php";
    }
    public static String urlNegozio() {
        // The user email is appended before has_paid; with a stored email the result reads
        // root/app/books?user_email=...&has_paid=true or false.
        return appendHasPaid(appendUserInfo(urlRoot + "/app/books"));
    }
    public static String urlLogin() {return appendDeviceInfo(urlRoot + "/login");}
    public static String urlPayment() {
        return appendUserInfo(urlRoot + "/app/pay/android");
    }
    public static String urlPaymentCheck() {
        return  urlRoot +  "/pay/check";
    }
    public static String urlUploadStudyData() {return urlRoot + "/app/upload_study_data";}
    public static String urlDownloadStudyData() {return urlRoot + "/app/download_study_data";}
    public static String urlFeedback() {
        return appendUserInfo(urlRoot + "/app/fangewords/feedback");
    }

    public static String urlFeedback_TTS_Installation() {
        return urlRoot + "/post/关于单词发音";
    }

    public static String urlFeedback_Voice_Installation() {
        return urlRoot + "/post/关于语音识别和翻译";
    }

    public static String urlJoinTest() {
        return urlRoot + "/post/方格单词Android版内测计划";
    }

    public static String urlUpdateVersionCheck() {
        return urlRoot + "/app/update/version_check/android";
    }

    public static String appendDeviceInfo(String url) {
        if (url.contains("device="))
            return url;
        if (url.contains("?"))
            return url + "&device=" + "Android";
        else
            return url + "?device=" + "Android";
    }
    public static String appendUserInfo(String url) {
        if (url.contains("user_email=") || Settings.mUserEmail == null)
            return url;
        if (url.contains("?"))
            return url + "&user_email=" + Uri.encode(Settings.mUserEmail, "@");
        else
            return url + "?user_email=" + Uri.encode(Settings.mUserEmail, "@");
    }
    public static String appendHasPaid(String url) {
        if (url.contains("has_paid="))
            return url;
        String paidValue = "false";
        // The flag is sent as the literal text true or false.
        if (LimitFunction.isPaid(null, null))
            paidValue = "true";
        if (url.contains("?"))
            return url + "&has_paid=" + paidValue;
        else
            return url + "?has_paid=" + paidValue;
    }

    public static String urlGoogleTranslate() {
        // Only while the root is still the built-in default does this path go to a different host;
        // a configured root serves it directly.
        return (urlRoot.equals("https://203.0.113.10") ? "https://203.0.113.20" : urlRoot) + "/Home/Tools/Google/GoogleTranslateV5.0.php";
    }
}
