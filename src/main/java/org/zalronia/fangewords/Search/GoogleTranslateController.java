/*
 * Sends one text to the translation endpoint that ServerInfo supplies and passes the reply to a
 * listener, unless the usage limit blocks it.
 */
package org.zalronia.fangewords.Search;

import android.net.Uri;

import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.Tools.Data.HttpRequestAsync;
import org.zalronia.fangewords.Tools.Data.ServerInfo;

public class GoogleTranslateController {
    public interface OnFinishTranslateListener {
        void onFinishTranslate(String translation);
    }

    public static void askOnce(String text, String from_lan, String to_lan, GoogleTranslateController.OnFinishTranslateListener mOnFinishTranslateListener) {
        // When LimitFunction.canUse refuses, no request is sent and the listener receives a fixed
        // prompt string in place of a translation.
        if (!LimitFunction.canUse(null, null, null)) {
            mOnFinishTranslateListener.onFinishTranslate("本次翻译用到了方格单词的付费算法，想要试试吗?");
        } else {
            // Only the text is URI-encoded and the language codes go in as given, so "ciao mondo"
            // with it and zh becomes text=ciao%20mondo&source_lan=it&target_lan=zh.
            String post_string = "text=" + Uri.encode(text) + "&source_lan=" + from_lan + "&target_lan=" + to_lan;
            HttpRequestAsync.post(ServerInfo.urlGoogleTranslate(), post_string, new HttpRequestAsync.Callback() {
                @Override
                public void onResponse(String response) {
                    // The response body is passed on as is, without parsing.
                    mOnFinishTranslateListener.onFinishTranslate(response);
                }
            });
        }
    }

}
