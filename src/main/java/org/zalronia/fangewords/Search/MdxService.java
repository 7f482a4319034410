/*
 * Runs a hidden WebView that loads a bundled dictionary page and acts as the bridge between that
 * page and the app. Calls go into the page through triggerJSFunctionWithPars and come back as
 * alerts that JsHandlr decodes, reaching this service through the static holder. A lookup starts
 * in renderHtmlStringByIndexString, which stores the index, key and title flag and asks the page
 * for contents. It ends in renderHtmlStringByResultString, which merges the dictionary entries
 * into one HTML string for the render listener. The stored fields are read only when the reply
 * arrives, so a lookup started before then replaces them.
 */
package org.zalronia.fangewords.Search;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangewords.Detail.WordShell;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdxService extends Service {
    final private String TAG = "\uD83D\uDC1E Service";
    /**
     * Set in onCreate and null until then. JsHandlr and the render code reach the running service
     * only through this field.
     */
    public static MdxService holder;
    private WebView webView;
    public OnSearchResultListener mOnSearchResultListener;
    public interface OnSearchResultListener {
        void onJsGetResult(String result);
    }
    public OnMakeWordShellListener mOnMakeWordShellListener = null;
    public interface OnMakeWordShellListener {
        void onMakeWordShell(WordShell.oneword the_oneword);
    }
    public OnFinishRenderListener mOnFinishRenderListener = null;
    public interface OnFinishRenderListener {
        void onFinishRender(String final_output_html);
    }
    /**
     * Per-lookup state that renderHtmlStringByIndexString writes and the contents reply reads
     * later.
     */
    public Boolean shouldRenderIndex = true;
    public String mRenderingIndexString;
    public String mRenderingKeyString;
    public MdxService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and callers use holder instead.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        holder = this;

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation inside this WebView instead of handing the URL to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new JsHandlr());
        // Loading this page leads to an mdxOnDocumentReady alert, which JsHandlr answers by
        // passing in the mdx files.
        webView.loadUrl("file:///android_asset/mdx2.0/output.html");
        // Relies on SearchActivity.instance already existing when the service is created.
        SearchActivity.instance.mSearchBarFragment.setupSearchBar();
    }
    //    调用JS页面里的某个函数，参数作为字符串传入
    public void triggerJSFunctionWithPars(String mJSFunction, String pars){
        // JSONObject.quote turns pars into a quoted, escaped JavaScript string literal, so pars
        // ab"c produces the call f("ab\"c").
        String quotedPars = JSONObject.quote(pars);
        // evaluateJavascript is available from KITKAT on. Older versions run the same call as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(mJSFunction+"("+quotedPars+")", null);
        } else {
            webView.loadUrl("javascript:"+mJSFunction+"("+quotedPars+");");
        }
    }
    public void setOnSearchResultListener(OnSearchResultListener mOnSearchResultListener) {
        this.mOnSearchResultListener = mOnSearchResultListener;
    }
    public void setOnMakeWordShellListener(OnMakeWordShellListener mOnMakeWordShellListener) {
        this.mOnMakeWordShellListener = mOnMakeWordShellListener;

    }
    public void setOnFinishRenderListener(OnFinishRenderListener mOnFinishRenderListener) {
        this.mOnFinishRenderListener = mOnFinishRenderListener;
    }
//    Start rendering the thing
    public void renderHtmlStringByIndexString(String indexString, String keyString, Boolean shouldRenderIndex){
        this.shouldRenderIndex = shouldRenderIndex;
        this.mRenderingIndexString = indexString;
        this.mRenderingKeyString = keyString;
        // The reply arrives later as an mdxOnGetContents alert, which JsHandlr hands to
        // renderHtmlStringByResultString.
        MdxService.holder.triggerJSFunctionWithPars("mdxGetContents", indexString);
    }
    /**
     * Expects a JSON array of [dictionary name, candidate index, content] arrays. Any
     * JSONException ends rendering without calling the finish listener.
     */
    public void renderHtmlStringByResultString(String resultstring){
        String indexString = "";
        String finalMainString = "";
        try {
            JSONArray index_array=new JSONArray(resultstring);
            String mCSSString=SearchDetailRenderer.makeDizioCSSAndJS();
            ArrayList<JSONArray> jsonContainer = new ArrayList<>();
            JSONArray longmanJson = null;
            for (int i = 0; i < index_array.length(); i++) {
                JSONArray content_array = index_array.getJSONArray(i);
                String the_dic_name = content_array.getString(0);
                // Drops entries whose content is the literal nil and holds the main dictionary
                // entry aside. If that entry occurs more than once, only the last one is kept.
                if (!content_array.getString(2).equals("nil")){
                    if (the_dic_name.equals("意汉汉意词典109910单词")){
                        longmanJson = content_array;
                    }else {
                        jsonContainer.add(content_array);
                    }
                }
            }
            // For [[A,i,x],[main,i,y],[B,i,nil]], the final order is main, then A.
            if (longmanJson!=null){
//                the main dictionary should always be the first;
                jsonContainer.add(0, longmanJson);
            }

            for (int i = 0; i < jsonContainer.size(); i++) {
                JSONArray content_array =jsonContainer.get(i);
                String the_dic_name = content_array.getString(0);
                String the_candidate_index = content_array.getString(1);
                String the_dic_content_string = content_array.getString(2);
                if (!the_dic_content_string.equals("nil")){
                    if (the_dic_name.equals("意汉汉意词典109910单词")){
                        WordShell.oneword mWS = WordShell.shared().makeWordShellFrom(the_candidate_index, the_dic_content_string);
                        // The main section is added only when the word shell has properties, but
                        // the listener is told about the shell either way.
                        if (mWS.properties.size()>0){
                            finalMainString += SearchDetailRenderer.MakeMainParteHtmlString(mWS);
                        }
                        if (MdxService.holder != null){
                            if (MdxService.holder.mOnMakeWordShellListener != null){
                                MdxService.holder.mOnMakeWordShellListener.onMakeWordShell(mWS);
                            }
                        }
                        // A key string supplied by the caller takes priority. Otherwise several
                        // keys are joined with commas (keys a and b give a,b), and a single key
                        // has its first BR removed.
                        if(mRenderingKeyString == null){
                            if (mWS.keys.size() >0){
                                if (mWS.keys.size() > 1){
                                    mRenderingKeyString = TextUtils.join(",", mWS.keys);
                                }else {
                                    mRenderingKeyString = SupportTools.removeFirstBR(mWS.keys.get(0));
                                }
                            }
                        }
                    }else if (the_dic_name.contains("Italian Proverbs")){
                        finalMainString += SearchDetailRenderer.MakeProverbsDizioHtmlString(the_dic_content_string);
                    }else {
                        finalMainString += SearchDetailRenderer.MakeNormalDizioHtmlString(the_dic_name, the_dic_content_string);
                    }
                }
            }
//        add the word title
            if (shouldRenderIndex){
                String encodedIndexString = mRenderingIndexString == null ? "" : TextUtils.htmlEncode(mRenderingIndexString);
                if (mRenderingKeyString !=null && !mRenderingKeyString.isEmpty()){
                    indexString = "<p id='theIndice'>" + encodedIndexString + "</p><p id='theKeys'>" + mRenderingKeyString + "</p>";
                }else {
                    indexString = "<p id='theIndice'>" + encodedIndexString + "</p>";
                }
            }
            String appunto_str = "";
            // Only the first note whose parent word equals the current index is shown.
            List<StudyDataController.Model.Appunto> appunti = StudyDataController.shared().allAppuntis.stream().filter(o -> o.parent_word.equals(mRenderingIndexString)).collect(Collectors.toList());
            if (appunti.size()>0){
                if (appunti.get(0) !=null){
                    appunto_str = appunti.get(0).content;
                }
            }

            if (!appunto_str.isEmpty()){
                // The note is HTML-encoded and its line breaks become br tags, so a note with "a"
                // and "b" on two lines shows as a<br>b.
                appunto_str = "<div id='appuntoDiv'>" + TextUtils.htmlEncode(appunto_str).replace("\n","<br>") + "</div>";
            }

            // The output order is styles and scripts, then the note, the title and the dictionary
            // sections, with the main dictionary first.
            String finalString = mCSSString + appunto_str + indexString + finalMainString;
            if (MdxService.holder != null){
                if (MdxService.holder.mOnFinishRenderListener != null){
                    MdxService.holder.mOnFinishRenderListener.onFinishRender(finalString);
                }
            }
        } catch (JSONException e) {
        }
    }

}
