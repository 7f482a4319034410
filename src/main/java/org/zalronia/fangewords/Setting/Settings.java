/*
 * Stores app settings in the default SharedPreferences and keeps the signed-in user's email and
 * nickname in static fields. Most keys pass through makeUniqueKey, which adds the current user's
 * email or a fixed placeholder, so each account and the signed-out state keep separate values; the
 * user-info, skip-day and server-name keys are shared across all of them. WordsOption links each
 * selectable view id to a category key and a stored value. Single-choice categories are saved as
 * one value and multi-choice ones as a colon-joined list. The index getters clamp against sizes
 * held in other classes' static state, so that state must be set up before they are called.
 */
package org.zalronia.fangewords.Setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Study.WordsActivity;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;

public class Settings {

    /**
     * Null while signed out; set by saveUserInfo and loadUserInfo and cleared by logOut.
     */
    public static String mUserEmail=null;
    /**
     * Suffix that makeUniqueKey uses when no user is logged in.
     */
    public static String mUserEmail_Unlogin="unknownUser";
    public static String mNickName=null;

    /**
     * Each constant carries its category key, the string written to preferences, a label and the
     * view id that setOptionBy and addOptionBy use to look it up.
     */
    public enum WordsOption{
        option_order_default("order","option_order_default","按课本原文显示",R.id.option_order_default),
        option_order_shuffle("order","option_order_shuffle","随机显示",R.id.option_order_shuffle),
        option_order_time_pass("order","option_order_time_pass","按时间顺序显示",R.id.option_order_time_pass),
        option_order_time_reverse("order","option_order_time_reverse","按时间倒序显示",R.id.option_order_time_reverse),
        option_order_alpha_pass("order","option_order_alpha_pass","按字母顺序显示",R.id.option_order_alpha_pass),
        option_order_alpha_reverse("order","option_order_alpha_reverse","按字母倒序显示",R.id.option_order_alpha_reverse),

        option_display_all("display","option_display_all","显示全部",R.id.option_display_all),
        option_display_index("display","option_display_index","只显示单词",R.id.option_display_index),
        option_display_mean("display","option_display_mean","只显示释义",R.id.option_display_mean),

        option_mark_hidden("mark","option_mark_hidden","隐藏记忆标记",R.id.option_mark_hidden),

        option_memo_familiar("memo","option_memo_familiar","熟悉",R.id.option_memo_familiar),
        option_memo_known("memo","option_memo_known","认识",R.id.option_memo_known),
        option_memo_unknown("memo","option_memo_unknown","陌生",R.id.option_memo_unknown);

        public String OptionKey;//分为order、display、mark、memo四种类型
        public String OptionValue;//针对四种进行具体的设置
        public String OptionDisplayValue;
        public int OptionItemID;//选项对应的视图id

        WordsOption(String optionKey, String optionValue, String optionDisplayValue, int optionItemID) {
            OptionKey = optionKey;
            OptionValue = optionValue;
            OptionDisplayValue = optionDisplayValue;
            OptionItemID = optionItemID;
        }

        public static WordsOption getOptionBy(String listId,String key){
            // listId and key are joined with no separator before the user suffix, giving
            // listId+"order"+"-"+email.
            String value=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(makeUniqueKey(listId+key),"");
            if(value==null||value.isEmpty()){
                //没有保存的值时：mark类型没有默认值，其余类型返回该类型的第一个选项
                if(key.equals("mark")){
                    return null;
                }
                // With nothing saved, the first constant of the category in declaration order is
                // returned: option_order_default for "order", option_display_all for "display",
                // option_memo_familiar for "memo".
                for (WordsOption option:
                        WordsOption.values()) {
                    if(option.OptionKey.equals(key)){//若没取出就是使用默认地东西
                        return option;
                    }
                }
            }else{//取出是option_order_default这样的string，需要在for循环中进行对比
                for (WordsOption option:
                        WordsOption.values()) {
                    // Both key and value must match, so a value stored under another category is
                    // never returned here.
                    if(option.OptionKey.equals(key)&&option.OptionValue.equals(value)){
                        return option;
                    }
                }
            }
            // Reached when the stored value matches no constant of this category, or when the key
            // names no category at all.
            return null;
        }

        /**
         * Reads a colon-joined list of values for one category. The result follows enum
         * declaration order, not stored order: "option_memo_unknown:option_memo_familiar" gives
         * [familiar, unknown].
         */
        public static List<WordsOption> getOptionsBy(String listId,String key){
            String wholeValue=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(makeUniqueKey(listId+key),"");
            // An empty stored string splits into one empty element, which matches no OptionValue,
            // so the result is an empty list.
            String[] values=wholeValue.split(":");
            if(values==null||values.length==0){
                return new ArrayList<>();
            }
            ArrayList<WordsOption> options=new ArrayList<>();
            for (WordsOption option:
                    WordsOption.values()) {
                for (String value:
                        values) {
                    if(option.OptionKey.equals(key)&&option.OptionValue.equals(value)){
                        options.add(option);
                    }
                }
            }
            return options;
        }

        /**
         * Overwrites the single value for the option's category. For example, the id of
         * option_display_mean saves "option_display_mean" under listId+"display"+suffix. Ids that
         * match no constant save nothing.
         */
        public static void setOptionBy(String listId,int optionItemID){//保存，记录为string
            WordsOption option=null;
            for (WordsOption loop:
                    WordsOption.values()) {
                // The loop does not break, so if several constants shared an id the last one would
                // win.
                if(loop.OptionItemID==optionItemID){
                    option=loop;
                }
            }
            if(option!=null){
                SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
                Editor.putString(makeUniqueKey(listId+option.OptionKey),option.OptionValue);
                Editor.commit();
            }
        }

        /**
         * Clears only the mark key, so getOptionBy(listId, "mark") returns null again.
         */
        public static void removeOptionBy(String listId){
            SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
            Editor.remove(makeUniqueKey(listId+"mark"));
            Editor.commit();
        }

        /**
         * Adds one value to, or removes one from, a multi-choice category list and writes the list
         * back joined with colons.
         */
        public static void addOptionBy(String listId,int optionItemID,boolean is_include){
            WordsOption option=null;
            for (WordsOption loop:
                    WordsOption.values()) {
                if(loop.OptionItemID==optionItemID){
                    option=loop;
                }
            }
            if(option!=null){
                // The list is rebuilt from getOptionsBy, so stored values that match no constant
                // are dropped on this save.
                List<WordsOption> currentOptions=getOptionsBy(listId,option.OptionKey);
                List<String> optionValues=new ArrayList<>();
                for (WordsOption pre:
                        currentOptions) {
                    optionValues.add(pre.OptionValue);
                }
                if(!is_include){//不显示才做移除动作，显示就按照之前的字符串保留即可。
                    // Removing a value that is not present leaves the list unchanged.
                    optionValues.remove(option.OptionValue);
                }else{
                    // The contains check keeps a value from being stored twice.
                    if(!optionValues.contains(option.OptionValue)){
                        optionValues.add(option.OptionValue);
                    }
                }
                String saveString="";
                // An empty list is saved as "", which getOptionsBy reads back as no options. For
                // example, "option_memo_familiar" with unknown included becomes
                // "option_memo_familiar:option_memo_unknown", and then excluding familiar leaves
                // "option_memo_unknown".
                if (optionValues.size()>0){
                    saveString= TextUtils.join(":",optionValues);
                }
                SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
                Editor.putString(makeUniqueKey(listId+option.OptionKey), saveString);
                Editor.commit();
            }
        }
    }

    //按当前登录用户区分存储键
    public static String makeUniqueKey(String key){
        // Login state comes from LimitFunction.isLogin with SearchActivity.instance. For example,
        // "CURRENT-LIST-INDEX" becomes "CURRENT-LIST-INDEX-unknownUser" while signed out, so
        // values saved before login are not seen under the user's key.
        return LimitFunction.isLogin(SearchActivity.instance,null)?key+"-"+mUserEmail:key+"-"+mUserEmail_Unlogin;
    }

    public  static void saveUserInfo(String email,String nickname){
        // The static fields are assigned before the data controller call, so that call already
        // sees the new email in mUserEmail.
        mUserEmail=email;
        mNickName=nickname;
        StudyDataController.shared().tryCastUnloginDataIntoCurrentUser();
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putString("USER-EMAIL",email);
        Editor.putString("NICK-NAME",nickname);
        Editor.commit();
    }
    public static void loadUserInfo(){
        String email=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString("USER-EMAIL","");
        String nickname=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString("NICK-NAME","");
        // An empty stored email leaves the static fields as they were, so the app stays signed
        // out.
        if(email!=null&&!email.isEmpty()){
            mUserEmail=email;
            mNickName=nickname;
        }
    }
    public static void logOut(){
        // The data controller runs while the email is still set and before the keys and fields are
        // cleared.
        StudyDataController.shared().tryMoveDataBeforeCoverWrite(true);
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.remove("USER-EMAIL");
        Editor.remove("NICK-NAME");
        Editor.commit();
        mUserEmail=null;
        mNickName=null;
    }
    public static void setHasPaid(Boolean willSave){
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        // The flag is stored per user key, so each account and the signed-out state have their own
        // value.
        Editor.putBoolean(Settings.makeUniqueKey("HAS-PAID-5.0.1"),willSave);
        Editor.commit();
    }
    public static Boolean getHasPaid(){
        // With no email in memory this returns false without reading preferences.
        if(mUserEmail==null){
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(Settings.makeUniqueKey("HAS-PAID-5.0.1"),false);
    }

    public static void setCurrentListIndex(int currentIndex){
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putInt(makeUniqueKey("CURRENT-LIST-INDEX"),currentIndex);
        Editor.commit();
    }
    public static int getCurrentListIndex(){
        int index=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt(makeUniqueKey("CURRENT-LIST-INDEX"),0);
        // An index past the end of ListCellAdapter.holder.lists falls back to 0. For example, a
        // stored 5 with 3 lists returns 0. ListCellAdapter.holder must be set before this call.
        if(index>= ListCellAdapter.holder.lists.size()){
            return 0;
        }else{
            return index;
        }
    }

    public static int getWordsStudyIndexBy(String listName){
        // Each word list keeps its own anchor, keyed by its name and the user suffix.
        String key=makeUniqueKey("WORDS-STUDY-ANCHOR:"+listName);
        int index=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt(key,0);
        // Clamps against WordsActivity.instance, so that activity must exist when this is called.
        // A stored index at or past the size of its word list returns 0.
        if(index>= WordsActivity.instance.ruled_words_in_the_list.size()){
            return 0;
        }else{
            return index;
        }
    }
    public static void setWordsStudyIndexBy(String listName,Integer index){
        String key=makeUniqueKey("WORDS-STUDY-ANCHOR:"+listName);
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putInt(key,index);
        Editor.commit();
    }
    public static Boolean getWordsStudyMemoVisibleBy(){
        String key=makeUniqueKey("WORDS-STUDY-MEMO-VISIBLE");
        // Defaults to true when nothing has been saved for this user.
        return  PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key,true);
    }
    public static void setWordsStudyMemoVisibleBy(Boolean willVisible){
        String key=makeUniqueKey("WORDS-STUDY-MEMO-VISIBLE");
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putBoolean(key,willVisible);
        Editor.commit();
    }
    public static Boolean getMemoVisible(){
        String key=makeUniqueKey("MEMO-VISIBLE");
        // Separate key from WORDS-STUDY-MEMO-VISIBLE, and it also defaults to true.
        return  PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key,true);
    }
    public static void setMemoVisible(Boolean willVisible){
        String key=makeUniqueKey("MEMO-VISIBLE");
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putBoolean(key,willVisible);
        Editor.commit();
    }
    public static Boolean getWordsStudyAutoVoice(){
        String key=makeUniqueKey("WORDS-STUDY-AUTO-VOICE");
        // Defaults to true when nothing has been saved.
        return  PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key,true);
    }
    public static void setWordsStudyAutoVoice(Boolean willAuto){
        String key=makeUniqueKey("WORDS-STUDY-AUTO-VOICE");
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putBoolean(key,willAuto);
        Editor.commit();
    }

    public  static void setHasTransformedOldData(Boolean hasTransformed){
        String key=makeUniqueKey("TRAMSFORMED-OLD-DATA");
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putBoolean(key,hasTransformed);
        Editor.commit();
    }

    public static Boolean hasTransformedOldData(){
        String key=makeUniqueKey("TRAMSFORMED-OLD-DATA");
        // Defaults to false, so a user with no saved value has not been marked as transformed.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key,false);
    }

    public static String getLatestSkipDay(){
        // Not passed through makeUniqueKey, so one value is shared by every user on the device.
        // Returns null when it was never set.
        String key="5.0-LATEST-SKIP-DAY";
        String skipDay=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(key,null);
        return skipDay;
    }

    public static void setLatestSkipDay(String day){
        String key="5.0-LATEST-SKIP-DAY";
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putString(key,day);
        Editor.commit();
    }

    public static String getSkipedDays(){
        String key="5.0-SKIPED-DAYS";
        // Shared by all users, like the latest skip day. Defaults to an empty string.
        String daysString=PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(key,"");
        return daysString;
    }

    public static void setSkipedDays(String tempString){
        String key="5.0-SKIPED-DAYS";
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putString(key,tempString);
        Editor.commit();
    }

    public  static void setShouldVoiceEngineOffline(Boolean shouldOffline){
        String key=makeUniqueKey("GOOGLE-VOICE-ENGINE-OFFLINE");
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putBoolean(key,shouldOffline);
        Editor.commit();
    }

    public static boolean getShouldVoiceEngineOffline(){
        String key=makeUniqueKey("GOOGLE-VOICE-ENGINE-OFFLINE");
        // Defaults to false when nothing has been saved for this user.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key,false);
    }

    public static void setAskEachTime(Boolean shouldAsk){
        String key=makeUniqueKey("ASK-EACH-TIME");
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putBoolean(key,shouldAsk);
        Editor.commit();
    }

    public static Boolean getAskEachTime(){
        String key=makeUniqueKey("ASK-EACH-TIME");
        // Defaults to true when nothing has been saved for this user.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key,true);
    }

    public static void setServerName(String serverName){
        // Device-wide key with no user suffix.
        String key="SERVER-NAME";
        SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        Editor.putString(key,serverName);
        Editor.commit();
    }

    public static String getServerName(){
        String key="SERVER-NAME";
        // Returns null until a server name has been saved.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(key,null);
    }

}
