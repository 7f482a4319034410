/*
 * Shows a web store page in a WebView with JavaScript enabled and turns clicks on download links
 * into new word lists. Store pages and any URL containing "index.php" are loaded in place; other
 * links are fetched over HTTP once LimitFunction.isLogin passes. The response is parsed, written
 * through StudyDataController, and shown through the static ListCellAdapter.holder, which must
 * already exist. After a successful import the new list becomes the current list and the activity
 * closes. Page script alerts appear as toasts instead of dialogs.
 */
package org.zalronia.fangewords.Study;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.HttpRequestAsync;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.MyWebViewClient;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksActivity extends  AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);



        WebView mWebView = this.findViewById(R.id.books_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.loadUrl(ServerInfo.urlNegozio());
        // Every branch of shouldOverrideUrlLoading returns true, so the WebView never follows a
        // link by itself: store pages are reloaded explicitly and every other link is handled as a
        // download.
        mWebView.setWebViewClient(new MyWebViewClient(this)
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("\ud83d\udc1e\u52a0\u8f7dBOOKs", url.toLowerCase());
                // Both sides are lowercased, so letter case in the URL does not affect the match.
                if(url.toLowerCase().contains(ServerInfo.urlNegozio().toLowerCase()) || url.toLowerCase().contains("index.php"))
                {
                    view.loadUrl(url);
                    return true;
                }

                // When isLogin returns false the click is consumed and nothing is fetched.
                if (!LimitFunction.isLogin(BooksActivity.this, "default"))
                    return true;

                requestDataBy(url);

                return true;
            }
        });

        // Confirming the JsResult lets the page script continue, and returning true suppresses the
        // WebView's own alert dialog.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                SupportTools.showToastBy(message);
                result.confirm();
                return true;
            }
        });
    }

    /**
     * Expects the body to be a JSON array of the form [listName, [entries]]. For example, ["Unit
     * 1", ["apple.a fruit", "run"]] stores "apple" with meaning "a fruit" at index 0 and skips
     * "run", which has no period, though index 1 is still used up.
     */
    public void requestDataBy(String url)
    {
        HttpRequestAsync.get(url, new HttpRequestAsync.Callback() {
            @Override
            public void onResponse(final String result)
            {
                try
                {
                    JSONArray pushArray = new JSONArray(result);
                    String listName = pushArray.getString(0);
                    // A null result here, or a null id from the insert, falls through to the
                    // failure toast after the if block.
                    JSONObject listSafeJson = StudyDataController.shared().makeSafeJsonListWith(listName);
                    if (listSafeJson != null)
                    {
                        String unico_id = StudyDataController.shared().insertListWithSafeJson(listSafeJson);
                        if (unico_id != null)
                        {
                            // If the second element is missing or is not an array, a JSONException
                            // goes to the catch below after the list row has already been
                            // inserted.
                            JSONArray wordsArray = pushArray.getJSONArray(1);
                            for (int i = 0; i < wordsArray.length(); i++)
                            {
                                String content = wordsArray.getString(i);
                                // The split happens at every period, so any text after a second
                                // period is not kept in the meaning.
                                String[] parts = content.split("\\.");

                                if (parts.length > 1)
                                {
                                    String word = parts[0];
                                    String meaning = parts[1];

                                    JSONObject wordSafeJson = StudyDataController.shared().makeSafeJsonWordWith(unico_id, word, meaning, i);

                                    if (wordSafeJson != null)
                                    {
                                        StudyDataController.shared().insertWordWithSafeJson(wordSafeJson);
                                    }
                                }
                            }

                            Toast.makeText(MyApplication.getContext(), "\u5df2\u4e0b\u8f7d " +  listName, Toast.LENGTH_SHORT).show();

                            // Rebuilds holder.lists from the controller's word lists. The loop
                            // then finds the new list by unico_id and makes its position current;
                            // it does not stop early, so if ids repeat, the last match wins.
                            ListCellAdapter.holder.displayByRule();
                            for (Integer i = 0; i < ListCellAdapter.holder.lists.size(); i++)
                            {
                                if (ListCellAdapter.holder.lists.get(i).unico_id.equals(unico_id))
                                {
                                    Settings.setCurrentListIndex(i);
                                    SearchActivity.instance.resetExpandButton();
                                }

                            }
                            BooksActivity.this.finish();
                            // Returning here skips the failure toast that follows the if block.
                            return;
                        }

                    }
                    SupportTools.showToastBy("\u4e0b\u8f7d" + listName + "\u5931\u8d25: \u65e0\u6cd5\u5199\u5165\u5355\u8bcd\u672c");
                }
                catch (JSONException e)
                {
                    SupportTools.showToastBy("\u4e0b\u8f7d\u5931\u8d25: \u6570\u636e\u5e8f\u5217\u5316\u5931\u8d25");
                }

            }
        });
    }

}
