/*
 * Uses JavaScript alert() calls from the dictionary page as its channel back to MdxService,
 * routing each message by the tag it contains.
 */
package org.zalronia.fangewords.Search;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.zalronia.fangewords.Tools.Data.FileManager;

class JsHandlr extends WebChromeClient{
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.v("\uD83D\uDC1EJS", message);

        // When the page reports it is ready, this joins every mdx file string with <mdx> and sends
        // the result so the page can build its dictionary object. MdxService.holder must already
        // be set.
        if (message.contains("mdxOnDocumentReady")){
            String mdx_files_string = TextUtils.join("<mdx>", FileManager.shared().getMdxFileStrings());
            MdxService.holder.triggerJSFunctionWithPars("mdxMakeObject",mdx_files_string);
        }

//        At last the object has been built; nothing to do here
        if (message.contains("mdxOnMakeObject")){
        }
        if (message.contains("mdxOnFindNormal")){
            // Strips the tag prefix and passes the rest, the search result, to the search
            // listener.
            String resultstring = message.replace("mdxOnFindNormal:","");
            MdxService.holder.mOnSearchResultListener.onJsGetResult(resultstring);
        }

        if (message.contains("mdxOnGetContents")){
            String resultstring = message.replace("mdxOnGetContents:","");
            MdxService.holder.renderHtmlStringByResultString(resultstring);
        }
        // Cancelling the result and returning true marks the alert as handled, so no dialog
        // appears and the page script carries on.
        result.cancel();
        return true;
    }
}
