/*
 * Static helpers shared across the app: pixel and dp conversion, JSON parsing that yields null on
 * failure, reading a stream into a string, toasts and system UI settings, small HTML-text
 * cleanups, and regex-based splitting of a dictionary line into a non-Chinese part and a Chinese
 * part. sliceITandCI is the one composite routine: it pulls bracketed word tokens with
 * getAllSatisfyStr, sorts the remaining space-separated words with hasChinese and isChinese, then
 * trims trailing parenthesis or bracket tokens. The other methods stand alone and keep no state.
 */
package org.zalronia.fangewords.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportTools {

    /**
     * Created lazily on the first shared() call and returned by every later call; the helpers
     * themselves are static and don't read it.
     */
    private static SupportTools instance;

    public static SupportTools shared(){
        if (instance == null){
            instance = new SupportTools();
        }
        return instance;
    }

    // px 转为 dp
    public static int pxToDp(int px) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Truncates toward zero: 100px at density 2.75 is 36.36, returned as 36.
        return (int) (px / scale);
    }

    // dp 转为 px
    public static int dpToPx(int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 makes the cast round to nearest: 35dp at density 2.75 is 96.25 + 0.5 = 96.75,
        // returned as 96; at density 3.0 it is 105.
        return (int) (dp * scale + 0.5f);
    }

    // 百分比
    public static float percentsWith(Integer number){
        // Float division turns 45 into 0.45; a null Integer throws when unboxed.
        return number / 100F;
    }

    public static JSONObject decodeJson(String string) {
        JSONObject jsonObject = null;
        try {
            // Malformed JSON is swallowed and leaves null, so callers must null-check the result.
            jsonObject = new JSONObject(string);
        } catch (
                JSONException err) {

        }
        return jsonObject;
    }

    public static String encodeJson(JSONObject jsonObject){
        return jsonObject.toString();
    }

    public static String castInputString(InputStream inputStream) throws IOException {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        // Reads 4 KiB chunks until read returns 0 or -1; the input stream is not closed here.
        for (int length; (length = inputStream.read(buffer)) > 0; ) {
            result.write(buffer, 0, length);
        }
        result.close();
        // The bytes are decoded as UTF-8 only after the whole stream is read, so a multibyte
        // character split across two chunks still decodes whole.
        return new String(result.toByteArray(), "UTF-8");
    }

    public static void showToastBy(String content) {
        //使用getApplicationContext()方法获得一个全局的Context上下文
        Context context = MyApplication.getContext();
        //设置toast显示的文字内容
        CharSequence text = content;
        // 设置toast显示的时长
        int duration = Toast.LENGTH_SHORT;
        // 创建toast对象
        Toast toast = Toast.makeText(context, text, duration);
        // 显示toast
        toast.show();
    }

    // 获取虚拟按键栏高度
    public static Integer getBottomNavHeight() {
        // Returns the system navigation bar height in pixels, or 0 when the platform defines no
        // such dimension, since getIdentifier then gives 0.
        Resources resources = MyApplication.getContext().getResources();
        //获取虚拟按键高度
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    // 沉浸式
    public static void setFullScreen(Activity activity,Boolean isFullScreen){
        // Both modes lay content out under the status bar; only full-screen mode adds dark status
        // bar icons.
        if(isFullScreen){
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 保持布局稳定
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏下
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 状态栏使用深色图标
            );
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 保持布局稳定
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏下
            );
        }
        // The status bar is made transparent in either mode.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // 移除文本内 br
    public static String removeBR(String text){
        // Removes every "<br>", while removeFirstBR below strips only a leading one and leaves
        // inner ones.
        return text.replace("<br>", "");
    }

    // 移除文本内第一个 br
    public static String removeFirstBR(String text){
        if (text.startsWith("<br>")) {
            return text.replaceFirst("<br>", "");
        }
        return text;
    }

    // 移除文本内 空格
    public static String removeSpacing(String text){
        return text.replace(" ", "");
    }

    // 移除文本内第一个 空格
    public static String removeFirstSpacing(String text){
        if (text.startsWith(" ")) {
            return text.replaceFirst(" ", "");
        }
        return text;
    }

    //移除文本内 \r \n
    public static String removeSpecialChars(String text){
        // The patterns are the two-character texts backslash-r and backslash-n, not real
        // carriage-return or newline characters.
        return text.replace("\\r", "").replace("\\n", "");
    }

    // 找出所有符合要求的正则
    public static ArrayList<String> getAllSatisfyStr(String text, String regex) {
        // 结果集
        ArrayList<String> results = new ArrayList<>();

        // Null or empty text gives null rather than an empty list; a null or empty regex returns
        // the whole text as the single element.
        if (text == null || text.isEmpty()) return null;
        if (regex == null || regex.isEmpty()){
            results.add(text);
            return results;
        }

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        // Collects every non-overlapping match in order; for example "[a] x [bc]" with the bracket
        // pattern gives "[a]" and "[bc]".
        while (m.find()) {
            results.add(m.group());
        }
        return results;
    }

    // 分离IT和CI

    public static ArrayList<String> sliceITandCI(String rawString){

        // 选出 中括号 内容
        ArrayList<String> CIStringArray = getAllSatisfyStr(rawString,"([\\[])([\\w]+)(\\])");
        // The result always holds exactly two strings: the non-Chinese words joined by spaces,
        // then the bracketed tokens and Chinese text. For "ciao[n] 你好" the brackets give "[n]",
        // the rest splits into "ciao" and "你好", and the result is "ciao" and "[n] 你好".
        ArrayList<String> sentences = new ArrayList<>();

        // 去除 中括号内容 剩下其他内容
        Pattern p = Pattern.compile("([\\[])([\\w]+)(\\])");
        // Same bracket pattern as above, a run of ASCII letters, digits or underscores in square
        // brackets; brackets around other text, such as "[a-b]", survive into the split.
        Matcher m = p.matcher(rawString);
        String newString = m.replaceAll("");
        // 以空格分割
        String[] stringArray= newString.split(" ");
        // 对 保留进行过滤
        ArrayList<String> filterITlist = new ArrayList<>();
        ArrayList<String> filterCIlist = new ArrayList<>();

        // Becomes true at the first word containing a Chinese character and stays true for the
        // rest of the line.
        Boolean findCIType = false;

        for (String unfilterString : stringArray) {
            if (!unfilterString.contains(" ")) {
                if (hasChinese(unfilterString)){
                    findCIType = true;
                }
                // &#046; is the HTML entity for '.', and each piece is routed on its own.
                // "casa&#046;房子" puts "casa" in the first part and "房子" in the second.
                if(unfilterString.contains("&#046;")){
                    // . 命令
                    for(String point_command : unfilterString.split("&#046;")){
                        if(hasChinese(point_command)){
                            filterCIlist.add(point_command);
                        } else {
                            filterITlist.add(point_command);
                        }
                    }
                    continue;
                }
                if(hasChinese(unfilterString)){
                    // 去除中文
                    String ITString = "";
                    String CIString = "";
                    char[] ch = unfilterString.toCharArray();
                    for (Character each : ch) {
                        if(each.equals(" ")) continue;
                        if (isChinese(each)){
                            CIString += each;
                        } else {
                            // findCIType is already set for any word that contains Chinese, so
                            // that word's non-Chinese characters also go to the Chinese part: "a房"
                            // yields "a房" there and an empty first-part string, which the filter
                            // below drops.
                            if(findCIType){
                                CIString += each;
                            } else {
                                ITString += each;
                            }
                        }
                    }

                    filterITlist.add(ITString);
                    filterCIlist.add(CIString);
                } else {
                    filterITlist.add(unfilterString);
                }

            }
        }

        // 将空的去掉
        filterITlist = (ArrayList<String>) filterITlist.stream().filter(newstr->!newstr.equals("")).collect(Collectors.toList());
        // Empty strings, from runs of spaces in the split or from the character loop, are dropped
        // from both lists.
        filterCIlist = (ArrayList<String>) filterCIlist.stream().filter(newstr->!newstr.equals("")).collect(Collectors.toList());
        // &#040; and &#041; are the HTML entities for '(' and ')'. A last token in the first list
        // holding both, such as "&#040;m&#041;", is removed and "(" is put at the front of the
        // Chinese part. Then, if the new last token still holds an opening one, it is removed too
        // and another "(" is added.
        if (filterITlist.size() > 0){
            // (..) 如果在 ( )内则去除
            if (filterITlist.get(filterITlist.size() - 1).contains("&#040;") && filterITlist.get(filterITlist.size() - 1).contains("&#041;") ) {
                // 去掉最后一个
                filterITlist.remove(filterITlist.size() - 1);
                //并在 ci 前放上 (
                filterCIlist.add(0,"(");
            }
            // (..) 如果在 ( )末尾则也去除
            if (filterITlist.size() > 0 && filterITlist.get(filterITlist.size() - 1).contains("&#040;")) {
                // 去掉最后一个
                filterITlist.remove(filterITlist.size() - 1);
                //并在 ci 前放上 (
                filterCIlist.add(0,"(");
            }
        }

        // A last token still holding square brackets, such as "[a-b]" that the word-only pattern
        // left, is removed and "[" is put at the front of the Chinese part.
        if(filterITlist.size() > 0) {
            // (..) 如果在 [ ]内则去除
            if (filterITlist.get(filterITlist.size() - 1).contains("[") && filterITlist.get(filterITlist.size() - 1).contains("]")) {
                // 去掉最后一个
                filterITlist.remove(filterITlist.size() - 1);
                //并在 ci 前放上 [
                filterCIlist.add(0, "[");
            }
        }
        String lastString = "";
        // getAllSatisfyStr gives null for an empty line.
        if (CIStringArray != null && CIStringArray.size() > 0) {
            // Bracketed tokens are joined with no separator, then one space, then the Chinese
            // pieces: "[n]" and "[m]" with "你好" give "[n][m] 你好".
            lastString = TextUtils.join("", CIStringArray) + " " + TextUtils.join("", filterCIlist);
        } else {
            lastString = TextUtils.join("", filterCIlist);
        }
        sentences.add(TextUtils.join(" ", filterITlist));
        sentences.add( lastString);

        return sentences;
    }

    public static boolean hasChinese(String str){
        // Null counts as no Chinese; an empty string also returns false.
        if (str == null) {
            return false;
        }
        char[] ch = str.toCharArray();
        for (Character each : ch) {
            if (isChinese(each)) {
                return true;
            }
        }
        return false;
    }

    // 字符串数组拼接
    public static String[] concat(String[] a, String[] b) {
        int aLen = a.length;
        int bLen = b.length;
        // The result holds all of a followed by all of b; either may be empty, but a null array
        // throws.
        String[] c= new String[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false rather than an exception.
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        if(networkinfo != null){
            return networkinfo.isConnected();
        }
        return false;
    }

    // 检测某个软件是否安装
    public static boolean isAppInstalled(Context context, String appPackageName){
        PackageManager pm = context.getPackageManager();
        boolean installed =false;
        try{
            // A successful lookup means installed; only NameNotFoundException maps to false.
            pm.getPackageInfo(appPackageName,PackageManager.GET_ACTIVITIES);
            installed =true;
        } catch(PackageManager.NameNotFoundException e){
            installed =false;
        }
        return installed;
    }

    // 判断是不是 中文
    public static boolean isChinese(char c) {
        // Covers the CJK Unified Ideographs range U+4E00 to U+9FA5; Chinese punctuation such as
        // '，' and Latin letters count as not Chinese.
        return c >= 0x4E00 && c <= 0x9FA5;
    }
}
