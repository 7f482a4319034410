/*
 * Keeps the study data (word lists, words, and notes tied to a word) as JSON arrays in three local
 * files named lists.txt, words.txt and appuntis.txt. Each array is held twice on a single shared
 * instance: once as a raw JSON string and once as parsed model objects. Each edit parses the
 * cached string, changes the matching entries, sets is_fresh, and writes the whole array back to
 * its file. It then either refetches from the file or patches the in-memory models directly.
 * Syncing uploads the entries flagged is_fresh, then downloads the server copy and overwrites the
 * files after backing them up to external storage. A second download path merges older-format data
 * without replacing local entries, and search history lives in default shared preferences, capped
 * at 25 entries.
 */
package org.zalronia.fangewords.Tools.Data;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Study.WordsActivity;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide holder of the study data; every screen that edits lists or words goes
 * through shared() and reads the public fields below.
 */
public class StudyDataController {
    /**
     * Created lazily on the first shared() call; the package-private constructor keeps code
     * outside this package on that path.
     */
    private static StudyDataController instance;

    // model data
    public List<Model.WordList> allWordLists = new ArrayList<Model.WordList>();
    public List<Model.Word> allWords = new ArrayList<Model.Word>();
    public List<Model.Appunto> allAppuntis = new ArrayList<Model.Appunto>();
    /**
     * The raw strings start as empty JSON arrays, so the CRUD methods can parse them before any
     * file has been read. The refetch methods also write these current values into a missing or
     * empty file to seed it.
     */
    public String all_lists_json_string = new JSONArray().toString();
    public String all_words_json_string = new JSONArray().toString();
    public String all_appuntis_json_string = new JSONArray().toString();
    /**
     * Stays null until refetchAllHistories or insertHistory runs; each element is a two-item array
     * of search string and search key.
     */
    public JSONArray allHistories;

    StudyDataController() {}

    public static StudyDataController shared(){
        if (instance == null){
            instance = new StudyDataController();
        }
        return instance;
    }

    // ====================================================================================
    // === Class Helper ===
    // ====================================================================================
    public static class Model {
        public class WordList {
            public String unico_id;
            public String parent_user_email;
            public String list_name;
            /**
             * "NewAdd" marks a live entry and "Archived" a deleted one; deletes in this class only
             * change this field, so the entry stays in the file and can still be uploaded.
             */
            public String being;
            /**
             * uploadDataThenDownload selects entries whose JSON is_fresh is true; every local edit
             * here sets it.
             */
            public Boolean is_fresh;
            public Integer order_id;
            public Boolean is_sharing;
            public String likes;
            public String preferred_language;
            public String created_at;
        }
        public class Word {
            public String parent_list_unico_id;
            public String parent_user_email;
            public String word_string;
            public String word_key;
            public String being;
            public Integer memo;
            public Integer order_id;
            public String preferred_language;
            public String created_at;
            public Boolean is_fresh;
        }
        public class Appunto {
            public String parent_word;
            public String content;
            public String likes;
            public String parent_user_email;
            public Boolean is_fresh;
        }
    }

    // ====================================================================================
    // === Refetch and CAST ===
    // ====================================================================================
    public void refetchAllStudyData(){
        this.refetchAllLists();
        this.refetchAllWords();
        this.refetchAllAppuntis();
    }
    public void refetchAllLists(){
        String json_string;
        try {
            // The list is replaced before reading. An empty file therefore leaves it empty rather
            // than stale, and a parse error midway leaves only the entries read so far.
            this.allWordLists = new ArrayList<Model.WordList>();
            json_string = FileManager.shared().readFileContent("lists.txt");
            // With no content, the file is seeded with the cached string (initially "[]") and the
            // method returns with allWordLists empty.
            if (json_string == null || json_string.isEmpty()){
                FileManager.shared().writeToFile("lists.txt", this.all_lists_json_string);
                return;
            }
            // The cached string is updated before parsing, so it holds the file text even if
            // parsing then throws.
            this.all_lists_json_string = json_string;
            JSONArray data_json_arr = new JSONArray(json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject element_i = data_json_arr.getJSONObject(i);
                Model.WordList lista_i = castListModelWithSafeJson(element_i);
                // Only entries that cast without error and whose being is "NewAdd" are kept.
                // Archived lists therefore disappear from allWordLists but remain in the JSON
                // string and the file.
                if (lista_i != null && lista_i.being.equals("NewAdd")) { this.allWordLists.add(castListModelWithSafeJson(element_i));  }
            }
            Log.d("🐞CAST Lists总数", String.valueOf(this.allWordLists.size()));
        } catch (JSONException e) {

        }
    }
    public void refetchAllWords(){
        String json_string;
        try {
            this.allWords = new ArrayList<Model.Word>();
            json_string = FileManager.shared().readFileContent("words.txt");
            if (json_string == null || json_string.isEmpty()){
                FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
                return;
            }
            this.all_words_json_string = json_string;
            JSONArray data_json_arr = new JSONArray(json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject element_i = data_json_arr.getJSONObject(i);
                Model.Word word_i = castWordModelWithSafeJson(element_i);
                // Unlike lists, every word that casts is kept whatever its being, so archived
                // words stay in allWords with being "Archived".
                if (word_i != null) { this.allWords.add(word_i);  }
            }
            Log.d("🐞CAST Words总数", String.valueOf(this.allWords.size()));
        } catch (JSONException e) {

        }
    }
    public void refetchAllAppuntis(){
        String json_string;
        try {
            this.allAppuntis = new ArrayList<Model.Appunto>();
            json_string = FileManager.shared().readFileContent("appuntis.txt");
            if (json_string == null || json_string.isEmpty()){
                FileManager.shared().writeToFile("appuntis.txt", this.all_appuntis_json_string);
                return;
            }
            this.all_appuntis_json_string = json_string;
            JSONArray data_json_arr = new JSONArray(json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject element_i = data_json_arr.getJSONObject(i);
                Model.Appunto appunto_i = castAppuntoModel(element_i);
                // A note is kept whenever all five fields read by castAppuntoModel are present.
                if (appunto_i != null) { this.allAppuntis.add(appunto_i);  }
            }
        } catch (JSONException e) {

        }
    }

    // ====================================================================================
    // === All LISTs CRUD ===
    // ====================================================================================
    public String insertListWithSafeJson(JSONObject element){
        JSONArray data_json_arr;
        try {
            // Appends to the cached string, not to a fresh read of the file, so the cache must
            // already reflect the file.
            data_json_arr = new JSONArray(all_lists_json_string);
            data_json_arr.put(element);
            this.all_lists_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("lists.txt", this.all_lists_json_string);
            refetchAllLists();
            // The file has already been written by this point, so an element without unico_id is
            // still stored, but the method returns null.
            return element.getString("unico_id");
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * Fills every field castListModelWithSafeJson requires, so the new list survives the refetch
     * filter. The owner falls back to the not-logged-in placeholder email when no user email is
     * set, and the method returns null if any put throws.
     */
    public JSONObject makeSafeJsonListWith(String list_name){
        JSONObject safe_list_json;
        try {
            safe_list_json = new JSONObject();
            safe_list_json.put("unico_id", this.makeUnicoID());
            if (Settings.mUserEmail == null){
                safe_list_json.put("parent_user_email", Settings.mUserEmail_Unlogin); }
            else{ safe_list_json.put("parent_user_email", Settings.mUserEmail); }
            safe_list_json.put("list_name", list_name);
            safe_list_json.put("being", "NewAdd");
            safe_list_json.put("is_sharing", false);
            safe_list_json.put("likes", "");
            safe_list_json.put("order_id", 999);
            safe_list_json.put("preferred_language", "it");
            safe_list_json.put("created_at", this.makeCurrentTimeStampString());
            safe_list_json.put("is_fresh", true);
            return safe_list_json;
        } catch (JSONException e) {
            return null;
        }
    }
    public void modifyListNameBy(Integer this_row_index, String new_list_name){
        JSONArray data_json_arr;
        try {
            // The row index is resolved against the adapter's displayed lists, not allWordLists,
            // so it must match the current display. A bad index throws IndexOutOfBoundsException,
            // which only the JSONException handler would not catch.
            Model.WordList thisList = ListCellAdapter.holder.lists.get(this_row_index);
            String this_list_unico_id = thisList.unico_id;
            data_json_arr = new JSONArray(all_lists_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject list_i_json = data_json_arr.getJSONObject(i);
                // Matching is by unico_id, so renaming works even when the display order differs
                // from the file order; every entry with that id is changed.
                if (list_i_json.getString("unico_id").equals(this_list_unico_id)){
                    list_i_json.put("list_name", new_list_name);
                    list_i_json.put("is_fresh", true);
                }
            }
            this.all_lists_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("lists.txt", this.all_lists_json_string);
            refetchAllLists();
        } catch (JSONException e) { }
    }
    public void deleteListBy(Integer this_row_index){
        JSONArray data_json_arr;
        try {
            Model.WordList thisList = ListCellAdapter.holder.lists.get(this_row_index);
            String this_list_unico_id = thisList.unico_id;
            data_json_arr = new JSONArray(all_lists_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject list_i_json = data_json_arr.getJSONObject(i);
                if (list_i_json.getString("unico_id").equals(this_list_unico_id)){
                    // A soft delete. The refetch below drops the list from allWordLists because it
                    // is no longer "NewAdd", while the archived entry stays in lists.txt flagged
                    // for upload.
                    list_i_json.put("being", "Archived");
                    list_i_json.put("is_fresh", true);
                }
            }
            this.all_lists_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("lists.txt", this.all_lists_json_string);
            refetchAllLists();
        } catch (JSONException e) { }
    }
    public void tryInsertListWhileEmptyThenRefresh(){
        // The current list index is reset to 0 before inserting. On an empty data set the new list
        // is the only live one, so index 0 points to it once the display is redrawn.
        Settings.setCurrentListIndex(0);
        JSONObject first_list_json = this.makeSafeJsonListWith("新的单词本");
        if (first_list_json != null){
            this.insertListWithSafeJson(first_list_json);
            this.refetchAllLists();
            ListCellAdapter.holder.displayByRule();
        }
    }
    /**
     * Reassigns lists and words to the logged-in user when their owner is missing, empty or the
     * not-logged-in placeholder, and marks them fresh so the next upload sends them. Notes are not
     * reassigned. Settings.mUserEmail is expected to be set before this is called.
     */
    public void tryCastUnloginDataIntoCurrentUser(){
        Log.d("🐞Casting Start", Settings.mUserEmail);
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_lists_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject list_i_json = data_json_arr.getJSONObject(i);
                Boolean is_list_i_need_cast = false;
                if (list_i_json.has("parent_user_email")){
                    String list_user_email_i = list_i_json.getString("parent_user_email");
                    if (list_user_email_i == null || list_user_email_i.isEmpty() || list_user_email_i.equals(Settings.mUserEmail_Unlogin)){
                        is_list_i_need_cast = true; }
                } else { is_list_i_need_cast = true; }
                if (is_list_i_need_cast){
                    list_i_json.put("parent_user_email", Settings.mUserEmail);
                    list_i_json.put("is_fresh", true);
                    Log.d("🐞Casting List", list_i_json.toString());
                } else { Log.d("🐞NonCast List", list_i_json.toString()); }
            }
            this.all_lists_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("lists.txt", this.all_lists_json_string);
            // CAST words
            data_json_arr = new JSONArray(all_words_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                Boolean is_word_i_need_cast = false;
                if (word_i_json.has("parent_user_email")){
                    String word_user_email_i = word_i_json.getString("parent_user_email");
                    if (word_user_email_i == null || word_user_email_i.isEmpty() || word_user_email_i.equals(Settings.mUserEmail_Unlogin)){
                        is_word_i_need_cast = true; }
                } else { is_word_i_need_cast = true; }
                if (is_word_i_need_cast){
                    word_i_json.put("parent_user_email", Settings.mUserEmail);
                    word_i_json.put("is_fresh", true);
                    Log.d("🐞Casting Word", word_i_json.toString());
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);

            // reload
            this.refetchAllLists();
            this.refetchAllWords();
        } catch (JSONException e) { }
    }


    // ====================================================================================
    // === All WORDs CRUD ===
    // ====================================================================================
    public Boolean insertWordWithSafeJson(JSONObject element){
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_words_json_string);
            // The element should carry every field castWordModelWithSafeJson reads, as
            // makeSafeJsonWordWith provides. The model is appended directly rather than by
            // refetching words.txt.
            data_json_arr.put(element);
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            this.allWords.add(castWordModelWithSafeJson(element));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
    /**
     * Builds a complete live word for the given list, owned by the current or placeholder email,
     * with memo 0 and is_fresh true. Returns null if any put throws.
     */
    public JSONObject makeSafeJsonWordWith(String parent_list_unico_id, String word_string, String word_key, Integer order_id){
        JSONObject safe_word_json;
        try {
            safe_word_json = new JSONObject();
            safe_word_json.put("parent_list_unico_id", parent_list_unico_id);
            if (Settings.mUserEmail == null){
                safe_word_json.put("parent_user_email", Settings.mUserEmail_Unlogin); }
            else{ safe_word_json.put("parent_user_email", Settings.mUserEmail); }
            safe_word_json.put("word_string", word_string);
            safe_word_json.put("word_key", word_key);
            safe_word_json.put("being", "NewAdd");
            safe_word_json.put("memo", 0);
            // A null order_id is stored as the string "999". castWordModelWithSafeJson reads it
            // with getInt, which coerces numeric strings, so the word still casts.
            if (order_id == null) { safe_word_json.put("order_id", "999"); }
            else { safe_word_json.put("order_id", order_id); }
            safe_word_json.put("preferred_language", "it");
            safe_word_json.put("created_at", this.makeCurrentTimeStampString());
            safe_word_json.put("is_fresh", true);
            return safe_word_json;
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * Changes the meaning of every live entry with this word_string across all lists, not just one
     * list, then mirrors the change onto matching Word models.
     */
    public void modifyWordMeanBy(String word_string, String new_word_key){
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_words_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                if (word_i_json.getString("word_string").equals(word_string)
                  && word_i_json.getString("being").equals("NewAdd")){
                    word_i_json.put("word_key", new_word_key);
                    word_i_json.put("is_fresh", true);
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            for (Model.Word word_i : allWords){
                if (word_i.word_string.equals(word_string)){
                    word_i.word_key = new_word_key;
                    word_i.is_fresh = true;
                }
            }
        } catch (JSONException e) { }
    }
    /**
     * The indexes refer to rows of WordsActivity.instance.ruled_words_in_the_list. Every JSON
     * entry is compared with every selected row, so the cost grows as entries × selected rows. A
     * JSON entry matches when its word_string and parent list equal the row's and it is still
     * live.
     */
    public void deleteWordsByIndexesThenRedisplay(ArrayList<Integer> to_be_delete_row_indexes){
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_words_json_string);
            Integer deleteCount = 0;
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                for (Integer row_index : to_be_delete_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i_json.getString("word_string").equals(cell_word.word_string)
                      && word_i_json.getString("parent_list_unico_id").equals(cell_word.parent_list_unico_id)
                      && word_i_json.getString("being").equals("NewAdd")){
                        word_i_json.put("being", "Archived");
                        word_i_json.put("is_fresh", true);
                        // Counts matched JSON entries, not rows. Deleting rows 0 and 2 that each
                        // match one live entry gives deleteCount 2 and a toast; a single-row
                        // delete shows no toast.
                        deleteCount += 1;
                    }
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            // The in-memory pass compares by reference, so only Word objects that are the very
            // ones shown in the selected rows are marked archived.
            for (Model.Word word_i : allWords){
                for (Integer row_index : to_be_delete_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i == cell_word) {
                       word_i.being = "Archived";
                       word_i.is_fresh = true;
                    }
                }
            }
            if (to_be_delete_row_indexes.size() > 1) { SupportTools.shared().showToastBy("已删除" + String.valueOf(deleteCount) + "个单词"); }
            WordsActivity.instance.displayByRule();
        } catch (JSONException e) { }
    }
    /**
     * Uses the same row-to-entry matching as the delete method but writes the new memo value, and
     * does not redraw; remarkWordsByIndexesThenRedisplay adds the redraw.
     */
    public void remarkWordsByIndexes(ArrayList<Integer> selected_row_indexes, Integer mark){
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_words_json_string);
            Integer markCount = 0;
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                for (Integer row_index : selected_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i_json.getString("word_string").equals(cell_word.word_string)
                            && word_i_json.getString("parent_list_unico_id").equals(cell_word.parent_list_unico_id)
                            && word_i_json.getString("being").equals("NewAdd")){
                        word_i_json.put("memo", mark);
                        word_i_json.put("is_fresh", true);
                        markCount += 1;
                    }
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            for (Model.Word word_i : allWords){
                for (Integer row_index : selected_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i == cell_word) {
                        word_i.memo = mark;
                        word_i.is_fresh = true;
                    }
                }
            }
            if (selected_row_indexes.size() > 1) { SupportTools.shared().showToastBy("已修改" + String.valueOf(markCount) + "个单词的记忆标记"); }
        } catch (JSONException e) { }
    }
    public void remarkWordsByIndexesThenRedisplay(ArrayList<Integer> selected_row_indexes, Integer mark){
        remarkWordsByIndexes(selected_row_indexes, mark);
        WordsActivity.instance.displayByRule();
    }
    /**
     * Copies the selected live words into the target list. Each copy is a deep copy made by
     * round-tripping through a JSON string, so changing parent_list_unico_id does not touch the
     * original entry.
     */
    public void copyWordsByTargetListIDThenRedisplay(ArrayList<Integer> selected_row_indexes, String target_list_id){
        JSONArray data_json_arr;
        try {
            JSONArray to_be_copy_json_arr = new JSONArray();
            JSONArray repeat_word_json_arr = new JSONArray();
            data_json_arr = new JSONArray(all_words_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                for (Integer row_index : selected_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i_json.getString("word_string").equals(cell_word.word_string)
                            && word_i_json.getString("parent_list_unico_id").equals(cell_word.parent_list_unico_id)
                            && word_i_json.getString("being").equals("NewAdd")){
                        JSONObject repeatWord_i_json = new JSONObject(word_i_json.toString());
                        repeatWord_i_json.put("parent_list_unico_id", target_list_id);
                        repeatWord_i_json.put("is_fresh", true);
                        // A copy is skipped when allWords already holds a live word with the same
                        // word_string in the target list. Selecting 3 rows where 1 already exists
                        // there copies 2 and reports 1 skipped.
                        Integer count = this.allWords.stream()
                                .filter(word -> word.parent_list_unico_id.equals(target_list_id)
                                        && word.word_string.equals(cell_word.word_string)
                                        && word.being.equals("NewAdd"))
                                .collect(Collectors.toList())
                                .size();
                        if (count > 0){ repeat_word_json_arr.put(repeatWord_i_json); }
                        else { to_be_copy_json_arr.put(repeatWord_i_json); }
                    }
                }
            }
            // The copies are appended only after the scan, and each is also cast and added to
            // allWords so the model list matches the written file.
            for (int i = 0; i < to_be_copy_json_arr.length(); i++) {
                data_json_arr.put(to_be_copy_json_arr.get(i));
                Model.Word word = this.castWordModelWithSafeJson((JSONObject) to_be_copy_json_arr.get(i));
                if (word != null) {
                    this.allWords.add(word);
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            if (repeat_word_json_arr.length() <= 0) { SupportTools.shared().showToastBy("复制了" + String.valueOf(to_be_copy_json_arr.length()) + "个单词"); }
            else { SupportTools.shared().showToastBy("复制了" + String.valueOf(to_be_copy_json_arr.length()) + "个单词, " + "跳过" + String.valueOf(repeat_word_json_arr.length()) + "重复个单词"); }
            WordsActivity.instance.displayByRule();
        } catch (JSONException e) { }
    }
    /**
     * Moves a selected live word by rewriting its parent_list_unico_id in place. It is counted as
     * skipped instead when the target list already has a live word with the same word_string.
     */
    public void moveWordsByTargetListIDThenRedisplay(ArrayList<Integer> selected_row_indexes, String target_list_id){
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_words_json_string);
            Integer moveCount = 0;
            Integer skipCount = 0;
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                for (Integer row_index : selected_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i_json.getString("word_string").equals(cell_word.word_string)
                            && word_i_json.getString("parent_list_unico_id").equals(cell_word.parent_list_unico_id)
                            && word_i_json.getString("being").equals("NewAdd")){
                        Integer count = this.allWords.stream()
                                .filter(word -> word.parent_list_unico_id.equals(target_list_id)
                                        && word.word_string.equals(cell_word.word_string)
                                        && word.being.equals("NewAdd"))
                                .collect(Collectors.toList())
                                .size();
                        if (count <= 0){
                            word_i_json.put("parent_list_unico_id", target_list_id);
                            word_i_json.put("is_fresh", true);
                            moveCount += 1;
                        } else { skipCount += 1; }
                    }
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            for (Model.Word word_i : allWords){
                for (Integer row_index : selected_row_indexes){
                    Model.Word cell_word = WordsActivity.instance.ruled_words_in_the_list.get(row_index);
                    if (word_i == cell_word) {
                        // allWords has not changed since the JSON pass, so this recount reaches
                        // the same move-or-skip decision for the same row.
                        Integer count = this.allWords.stream()
                                .filter(word -> word.parent_list_unico_id.equals(target_list_id)
                                        && word.word_string.equals(cell_word.word_string)
                                        && word.being.equals("NewAdd"))
                                .collect(Collectors.toList())
                                .size();
                        if (count <= 0) {
                            word_i.parent_list_unico_id = target_list_id;
                            word_i.is_fresh = true;
                        }
                    }
                }
            }
            if (skipCount <= 0){ SupportTools.shared().showToastBy("移动了" + String.valueOf(moveCount) + "个单词"); }
            else { SupportTools.shared().showToastBy("移动了" + String.valueOf(moveCount) + "个单词, " + "跳过" + String.valueOf(skipCount) + "重复个单词"); }
            WordsActivity.instance.displayByRule();
        } catch (JSONException e) { }
    }
    /**
     * Archives every entry with this word_string in every list, including already archived ones,
     * which are flagged fresh again. The in-memory models get the same change.
     */
    public void removeAllWordsFromAllLists(String word_string){
        JSONArray data_json_arr;
        try {
            data_json_arr = new JSONArray(all_words_json_string);
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject word_i_json = data_json_arr.getJSONObject(i);
                if (word_i_json.getString("word_string").equals(word_string)){
                    word_i_json.put("being", "Archived");
                    word_i_json.put("is_fresh", true);
                }
            }
            this.all_words_json_string = data_json_arr.toString();
            FileManager.shared().writeToFile("words.txt", this.all_words_json_string);
            for (Model.Word word_i : allWords){
                if (word_i.word_string.equals(word_string)){
                    word_i.being = "Archived";
                    word_i.is_fresh = true;
                }
            }
        } catch (JSONException e) { }
    }

    // ====================================================================================
    // === Appunti ===
    // ====================================================================================

    public void modifyOrInsertAppuntoContentBy(String parent_word, String content){
        String all_appuntis_data_json_str;
        try {
            all_appuntis_data_json_str = FileManager.shared().readFileContent("appuntis.txt");
            // Empty file content is not valid JSON, so in that case nothing is written.
            JSONArray data_json_arr = new JSONArray(all_appuntis_data_json_str);
            Integer matchCount = 0;
            for (int i = 0; i < data_json_arr.length(); i++) {
                JSONObject appunto_i_json = data_json_arr.getJSONObject(i);
                if (appunto_i_json.getString("parent_word").equals(parent_word)){
                    // Older notes may lack an owner or likes. Filling them in lets
                    // castAppuntoModel, which requires both, accept the entry after the refetch.
                    if (!appunto_i_json.has("parent_user_email")){
                        if (Settings.mUserEmail == null){
                            appunto_i_json.put("parent_user_email", Settings.mUserEmail_Unlogin); }
                        else{ appunto_i_json.put("parent_user_email", Settings.mUserEmail); }
                    }
                    if (!appunto_i_json.has("likes")){ appunto_i_json.put("likes", ""); }
                    appunto_i_json.put("content", content);
                    appunto_i_json.put("is_fresh", true);
                    matchCount += 1;
                }
            }
            if (matchCount == 0){
                JSONObject new_appunto_json = new JSONObject();
                if (Settings.mUserEmail == null){
                    new_appunto_json.put("parent_user_email", Settings.mUserEmail_Unlogin); }
                else{ new_appunto_json.put("parent_user_email", Settings.mUserEmail); }
                new_appunto_json.put("parent_word", parent_word);
                new_appunto_json.put("content", content);
                new_appunto_json.put("likes", "");
                new_appunto_json.put("is_fresh", true);
                data_json_arr.put(new_appunto_json);
            }
            FileManager.shared().writeToFile("appuntis.txt", data_json_arr.toString());
            this.refetchAllAppuntis();
        } catch (JSONException e) { }
    }

    /**
     * A missing HISTORYS key or unparsable content both leave an empty array, so after this call
     * allHistories is never null.
     */
    public void refetchAllHistories() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        String historys_string = prefs.getString("HISTORYS", null);
        if (historys_string == null) {
            this.allHistories = new JSONArray();
        }else{
            Log.d("🐞获取历史记录", historys_string);
            try {
                this.allHistories = new JSONArray(historys_string);
            } catch (JSONException e) {
                this.allHistories = new JSONArray();
            }
        }
    }

    /**
     * The new pair [search_string, search_key] goes at the end, and past 25 the oldest at index 0
     * is removed. For example, 25 stored plus 1 gives 26, then 25 again. commit() writes to
     * preferences synchronously.
     */
    public void insertHistory(String search_string, String search_key) {
        if (this.allHistories == null) {
            this.refetchAllHistories();
        }

        JSONArray historys_json_arr = this.allHistories;
        if (historys_json_arr == null) {
            historys_json_arr = new JSONArray();
        }
        JSONArray search_json_arr = new JSONArray();
        search_json_arr.put(search_string);
        search_json_arr.put(search_key);
        historys_json_arr.put(search_json_arr);
        if (historys_json_arr.length() > 25) {
            historys_json_arr.remove(0);
        }
        this.allHistories = historys_json_arr;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("HISTORYS", historys_json_arr.toString());
        editor.commit();
    }



    // ====================================================================================
    // === CAST + Time and ID ===
    // ====================================================================================

    public Model.WordList castListModelWithSafeJson(JSONObject list_i_json) {
        try {
            // CAST
            Model.WordList a_list = new Model().new WordList();
            a_list.unico_id = list_i_json.getString("unico_id");
            a_list.parent_user_email = list_i_json.getString("parent_user_email");
            a_list.list_name = list_i_json.getString("list_name");
            a_list.being = list_i_json.getString("being");
            a_list.is_fresh = list_i_json.getBoolean("is_fresh");
            a_list.order_id = list_i_json.getInt("order_id");
            a_list.is_sharing = list_i_json.getBoolean("is_sharing");
            a_list.likes = list_i_json.getString("likes");
            a_list.preferred_language = list_i_json.getString("preferred_language");
            a_list.created_at = list_i_json.getString("created_at");

            if (a_list.list_name.equals("Default")) { a_list.list_name = "单词堆栈"; }
            return a_list;
        } catch (JSONException ex) {
            Log.d("🐞CAST-LIST失败", list_i_json.toString());
            return null;
        }
    }
    /**
     * Requires the nine fields read here. parent_user_email is not read, so the cast Word keeps it
     * null.
     */
    public Model.Word castWordModelWithSafeJson(JSONObject word_i_json) {
        try {
            // CAST
            Model.Word a_word = new Model().new Word();
            a_word.parent_list_unico_id = word_i_json.getString("parent_list_unico_id");
            a_word.word_string = word_i_json.getString("word_string");
            a_word.word_key = word_i_json.getString("word_key");
            a_word.being = word_i_json.getString("being");
            a_word.memo = word_i_json.getInt("memo");
            a_word.order_id = word_i_json.getInt("order_id");
            a_word.preferred_language = word_i_json.getString("preferred_language");
            a_word.created_at = word_i_json.getString("created_at");
            a_word.is_fresh = word_i_json.getBoolean("is_fresh");
            return a_word;
        } catch (JSONException ex) {
            Log.d("🐞CAST-WORD失败", word_i_json.toString());
            return null;
        }
    }
    /**
     * Requires all five fields, including parent_user_email and likes; any missing one gives null.
     */
    public Model.Appunto castAppuntoModel(JSONObject appunti_i_json) { Log.d("🐞CASTing", appunti_i_json.toString());
        try {
            // CAST
            Model.Appunto a_appunti = (new Model()).new Appunto();
            a_appunti.parent_word = appunti_i_json.getString("parent_word");
            a_appunti.content = appunti_i_json.getString("content");
            a_appunti.likes = appunti_i_json.getString("likes");
            a_appunti.parent_user_email = appunti_i_json.getString("parent_user_email");
            a_appunti.is_fresh = appunti_i_json.getBoolean("is_fresh");
            return a_appunti;
        } catch (JSONException ex) {
            Log.d("🐞CAST失败", appunti_i_json.toString());
            return null;
        }
    }

    /**
     * Minute resolution in the default locale and time zone; returns null only if formatting
     * throws.
     */
    public String makeCurrentTimeStampString(){
        try {
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date time = new Date();
            return sdfTime.format(time);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * An id is the second-resolution timestamp "yyyy.MM.dd.HHmmss" (17 characters) followed by the
     * first two hyphen-separated groups of a random UUID (8 + 4 hex characters), 29 characters in
     * total.
     */
    public String makeUnicoID(){
        try {
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy.MM.dd.HHmmss");
            Date time = new Date();
            String timeStr = sdfTime.format(time);
            String uuid = UUID.randomUUID().toString();
            return timeStr + uuid.split("-")[0] + uuid.split("-")[1];
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    // ====================================================================================
    // === UPLOAD Data ===
    // ====================================================================================
    public void syncStudyData(){
        this.uploadDataThenDownload(false);
    }

    public void uploadDataThenDownload(Boolean isOldData){
        // Reloads all three files first, so the cached strings reflect the disk before fresh
        // entries are selected.
        this.refetchAllStudyData();
        JSONArray to_be_upload_lists;
        JSONArray to_be_upload_words;
        JSONArray to_be_upload_appuntis;

        try{

            // Lists 检查是否有新数据需要上传
            to_be_upload_lists = new JSONArray();
            JSONArray lists_data_json_arr = new JSONArray(all_lists_json_string);
            for (int i = 0; i < lists_data_json_arr.length(); i++) {
                JSONObject list_i_json = lists_data_json_arr.getJSONObject(i);
                // getBoolean throws when an entry lacks is_fresh. That ends the whole method in
                // the empty handler before any alert or request.
                if (list_i_json.getBoolean("is_fresh") == true){
                    to_be_upload_lists.put(list_i_json);
                }
            }
            // Words 检查是否有新数据需要上传
            to_be_upload_words = new JSONArray();
            JSONArray words_data_json_arr = new JSONArray(all_words_json_string);
            for (int i = 0; i < words_data_json_arr.length(); i++) {
                JSONObject word_i_json = words_data_json_arr.getJSONObject(i);
                if (word_i_json.getBoolean("is_fresh") == true){
                    to_be_upload_words.put(word_i_json);
                }
            }
            // Appuntis 检查是否有新数据需要上传
            to_be_upload_appuntis = new JSONArray();
            JSONArray appuntis_data_json_arr = new JSONArray(all_appuntis_json_string);
            for (int i = 0; i < appuntis_data_json_arr.length(); i++) {
                JSONObject appunto_i_json = appuntis_data_json_arr.getJSONObject(i);
                if (appunto_i_json.getBoolean("is_fresh") == true){
                    to_be_upload_appuntis.put(appunto_i_json);
                }
            }
            Log.d("🐞上传Lists", to_be_upload_lists.toString());
            Log.d("🐞上传words", to_be_upload_words.toString());
            Log.d("🐞上传Appuntis", to_be_upload_appuntis.toString());

            // 上传
            Alert.showProgressingAlert(SearchActivity.instance, "开始上传学习数据", "这可能需要花费较长的时间");
            // The request is sent only when the three files together hold more than one entry,
            // whatever is fresh. One list and nothing else gives 1 and goes straight to the next
            // step.
            if ((lists_data_json_arr.length() + words_data_json_arr.length() + appuntis_data_json_arr.length()) > 1) {
                String url = ServerInfo.urlUploadStudyData();
                String parameters = "user_email=" + Uri.encode(Settings.mUserEmail)
                        + "&json_lists=" + Uri.encode(to_be_upload_lists.toString())
                        + "&json_words=" + Uri.encode(to_be_upload_words.toString())
                        + "&json_appuntis=" + Uri.encode(to_be_upload_appuntis.toString());
                HttpRequestAsync.post(url, parameters, new HttpRequestAsync.Callback() {
                    @Override
                    public void onResponse(String responseText) {
                        // Treats a null or empty response, or one containing the failure marker
                        // text, as a failed upload and stops before downloading.
                        if (responseText == null || responseText.contains("失败") || responseText.isEmpty()) {
                            Alert.hideProgressingAlert();
                            Alert.showWarningAlertBy(SearchActivity.instance, "同步失败", "无法上传数据", "确定");
                            return;
                        }
                        // After an upload of older data, the user is asked about the old server;
                        // otherwise the new server copy is downloaded and overwrites the files.
                        if (isOldData){
                            Alert.hideProgressingAlert();
                            Alert.askIfDownloadDataFromOldServer(SearchActivity.instance, "学习数据上传成功", true);
                        } else { downloadNewDataThenCoverWrite(false); }
                    }
                });
            } else {
                if (isOldData){
                    Alert.hideProgressingAlert();
                    Alert.askIfDownloadDataFromOldServer(SearchActivity.instance, "看起来似乎您还没有学习数据", true);
                } else { downloadNewDataThenCoverWrite(false); }
            }
        } catch (JSONException e) {}
    }

    // ====================================================================================
    // === DOWNLOAD Data ===
    // ====================================================================================

    public void downloadOldDataThenSafeWrite(Boolean isForce){
        // With isForce, the old-server merge is skipped entirely and the normal overwrite download
        // runs with isForce true.
        if (isForce){ downloadNewDataThenCoverWrite(true); }
        else{
            Alert.showProgressingAlert(SearchActivity.instance, "开始下载iOS版本学习数据", null);
            // The email is encoded with '@' left unescaped.
            String url = ServerInfo.urlRoot + "/Home/AppAndData/DataCenter/forDownloadDataV5.1.3.php?UserName=" + Uri.encode(Settings.mUserEmail, "@");
            HttpRequestAsync.get(url, new HttpRequestAsync.Callback() {
                @Override
                public void onResponse(String result) {
                    // Only a merge that fully succeeds leads to a redraw, setting the
                    // transformed-old-data flag, and a normal sync.
                    if (result != null && safeWriteJsonString(result)){
                        Alert.showProgressingAlert(SearchActivity.instance, "开始合并iOS版本学习数据", null);
                        ListCellAdapter.holder.refetchAllDataThenDisplayByRule();
                        Settings.setHasTransformedOldData(true);
                        syncStudyData();
                    } else {
                        Alert.hideProgressingAlert();
                        Alert.showWarningAlertBy(SearchActivity.instance, "同步失败", "旧版数据迁移失败", "确定");
                    }
                }
            });
        }
    }

    /**
     * Merges a downloaded object with lists, words and appuntis arrays into the cached strings
     * without replacing local entries. Duplicates are judged against the model lists, so those
     * must be freshly refetched. Each file is written as soon as its section finishes, so a parse
     * error in a later section leaves the earlier files written and returns false. The cached
     * strings and models are not updated here.
     */
    public boolean safeWriteJsonString(String new_string_data){
        JSONObject data_json ;
        try{
            data_json = new JSONObject(new_string_data);

            // Check and merge Lists
            JSONArray to_be_stored_lists_json = new JSONArray(StudyDataController.shared().all_lists_json_string);
            JSONArray new_arr = data_json.getJSONArray("lists");
            for (int i = 0; i < new_arr.length(); i++) {
                JSONObject new_element = new_arr.getJSONObject(i);
                if (!new_element.has("preferred_language")) { new_element.put("preferred_language", "it"); }
                // The "#" plus index suffix keeps entries merged in the same minute distinct, e.g.
                // "…#0", "…#1".
                if (!new_element.has("created_at")) { new_element.put("created_at", StudyDataController.shared().makeCurrentTimeStampString() + "#" + String.valueOf(i)); }
                if (!new_element.has("order_id")) { new_element.put("order_id", "999"); }
                String unico_id = new_element.getString("unico_id");
                List<Model.WordList> temp_lists = StudyDataController.shared().allWordLists;
                Integer count = temp_lists.stream()
                        .filter(list -> list.unico_id.equals(unico_id))
                        .collect(Collectors.toList())
                        .size();
                // A downloaded list is added only when no list in allWordLists has its unico_id.
                if (count <= 0){
                    to_be_stored_lists_json.put(new_element);
                }
            }
            FileManager.shared().writeToFile("lists.txt", to_be_stored_lists_json.toString());

            // Check and merge Words
            JSONArray to_be_stored_words_json = new JSONArray(StudyDataController.shared().all_words_json_string);
            new_arr = data_json.getJSONArray("words");
            for (int i = 0; i < new_arr.length(); i++) {
                JSONObject new_element = new_arr.getJSONObject(i);
                if (!new_element.has("order_id")) { new_element.put("order_id", "999"); }
                if (!new_element.has("preferred_language")) { new_element.put("preferred_language", "it"); }
                if (!new_element.has("created_at")) { new_element.put("created_at", StudyDataController.shared().makeCurrentTimeStampString() + "#" + String.valueOf(i)); }
                String word_string = "";
                String word_key = "";
                if (new_element.has("word_string")) { word_string = new_element.getString("word_string").replace(" ",""); }
                if (new_element.has("word_key")) { word_key = new_element.getString("word_key").replace(" ",""); }
                // Words are added only when both word_string and word_key remain non-empty after
                // removing spaces; a word_key of " " becomes empty and is skipped.
                boolean is_complete_word = (!word_string.isEmpty() & !word_key.isEmpty());
                if (!is_complete_word) { continue; }
                // list_id 和 word_string 都相同说明是重复的数据 过滤掉
                String parent_list_unico_id = new_element.getString("parent_list_unico_id");
                String word_string_check = new_element.getString("word_string");
                List<Model.Word> temp_words = StudyDataController.shared().allWords;
                // The duplicate check counts archived words too, since allWords keeps them.
                Integer count = temp_words.stream()
                        .filter(word -> word.parent_list_unico_id.equals(parent_list_unico_id) && word.word_string.equals(word_string_check))
                        .collect(Collectors.toList())
                        .size();
                if (count <= 0) {
                    to_be_stored_words_json.put(new_element);
                }
            }
            FileManager.shared().writeToFile("words.txt", to_be_stored_words_json.toString());

            // Check and merge Appuntis
            JSONArray to_be_stored_appuntis_json = new JSONArray(StudyDataController.shared().all_appuntis_json_string);
            new_arr = data_json.getJSONArray("appuntis");
            for (int i = 0; i < new_arr.length(); i++) {
                JSONObject new_element = new_arr.getJSONObject(i);
                String parent_word = new_element.getString("parent_word");
                List<Model.Appunto> temp_appuntis = StudyDataController.shared().allAppuntis;
                Integer count = temp_appuntis.stream()
                        .filter(appunto -> appunto.parent_word.equals(parent_word))
                        .collect(Collectors.toList())
                        .size();
                // A note is added only when no local note exists for the same parent_word.
                if (count <= 0){ to_be_stored_appuntis_json.put(new_element); }
            }
            FileManager.shared().writeToFile("appuntis.txt", to_be_stored_appuntis_json.toString());

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Fetches the user's server copy, which must be an object holding lists, words and appuntis
     * arrays. More than one entry in total triggers a backup and overwrite; one or none is handled
     * as an empty server.
     */
    public void downloadNewDataThenCoverWrite(Boolean isForce){
        Alert.showProgressingAlert(SearchActivity.instance, "开始下载学习数据", null);
        String url = ServerInfo.urlDownloadStudyData();
        String parameters = "user_email=" + Uri.encode(Settings.mUserEmail);
        HttpRequestAsync.post(url, parameters, new HttpRequestAsync.Callback() {
            @Override
            public void onResponse(String result) {
                if (result == null || result.contains("失败") || result.isEmpty()) {
                    Alert.hideProgressingAlert();
                    Alert.showWarningAlertBy(SearchActivity.instance, "同步失败", "无法下载数据", "确定");
                    return;
                }
                try {
                    JSONObject data_json = new JSONObject(result);
                    JSONArray lists_json = data_json.getJSONArray("lists");
                    JSONArray words_json = data_json.getJSONArray("words");
                    JSONArray appuntis_json = data_json.getJSONArray("appuntis");
                    Log.d("🐞下载新服务器数据成功:", url + "####" + result.toString());
                    Log.d("🐞下载新服务器数据成功, 数量", String.valueOf(lists_json.length()+words_json.length()+appuntis_json.length() ));
                    Log.d("🐞下载到Lists", String.valueOf(lists_json.length()) + lists_json.toString());
                    Integer all_data_count = lists_json.length() + words_json.length() + appuntis_json.length();
                    if (all_data_count > 1){
                        if (StudyDataController.this.coverWriteNewData(lists_json, words_json, appuntis_json)){
                            ListCellAdapter.holder.refetchAllDataThenDisplayByRule();
                            // The user is asked about old-server data when it has not been merged
                            // yet or when forced; otherwise a plain success alert is shown.
                            if (Settings.hasTransformedOldData() == false) {
                                Alert.hideProgressingAlert();
                                Alert.askIfDownloadDataFromOldServer(SearchActivity.instance,"同步数据已完成准备", false);
                            }
                            else if (isForce) {
                                Alert.hideProgressingAlert();
                                Alert.askIfDownloadDataFromOldServer(SearchActivity.instance, "同步数据已完成准备", false);
                            }
                            else {
                                Alert.hideProgressingAlert();
                                Alert.showSuccessAlertBy(SearchActivity.instance, "同步成功", null, "好的");
                            }
                        } else {
                            Alert.hideProgressingAlert();
                            Alert.showWarningAlertBy(SearchActivity.instance, "同步失败", "无法备份本地数据", "确定");
                        }
                    } else {
                        Alert.hideProgressingAlert();
                        Alert.askIfDownloadDataFromOldServer(SearchActivity.instance, "服务器中没有学习数据", false);
                    }
                } catch (JSONException e) {
                    Alert.hideProgressingAlert();
                    Alert.showWarningAlertBy(SearchActivity.instance, "同步失败", "服务器数据解析失败", "确定");
                }
            }
        });
    }
    /**
     * The current files are backed up first without clearing them. If the backup fails, nothing is
     * overwritten and false is returned. The server arrays are then written verbatim, and the
     * cached strings are left for a later refetch.
     */
    public Boolean coverWriteNewData(JSONArray lists, JSONArray words, JSONArray appuntis){
        Boolean isMoveSuccess = tryMoveDataBeforeCoverWrite(false);
        if (isMoveSuccess == false){ return false; }
        FileManager.shared().writeToFile("lists.txt", lists.toString());
        FileManager.shared().writeToFile("words.txt", words.toString());
        FileManager.shared().writeToFile("appuntis.txt", appuntis.toString());
        return true;
    }
    public void handleNewData(String dataString) {
    }

    // ====================================================================================
    // === Data Manager ===
    // ====================================================================================

    public Boolean tryMoveDataBeforeCoverWrite(Boolean clearAfterMove){
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "Zalronia/Backups/" + this.makeCurrentTimeStampString());
        dir.mkdirs();

        try {
            // copy lists
            File in = FileManager.shared().getInternalFilePathWith("lists.txt");
            File out = new File(dir.getAbsolutePath() + File.separator + "lists.txt");
            FileManager.shared().copyFileTo(in, out);
            // copy words
            in = FileManager.shared().getInternalFilePathWith("words.txt");
            out = new File(dir.getAbsolutePath() + File.separator + "words.txt");
            FileManager.shared().copyFileTo(in, out);
            // copy appuntis
            in = FileManager.shared().getInternalFilePathWith("appuntis.txt");
            out = new File(dir.getAbsolutePath() + File.separator + "appuntis.txt");
            FileManager.shared().copyFileTo(in, out);

            // 清空文件
            if (clearAfterMove){
                FileManager.shared().writeToFile("lists.txt", (new JSONArray()).toString());
                FileManager.shared().writeToFile("words.txt", (new JSONArray()).toString());
                FileManager.shared().writeToFile("appuntis.txt", (new JSONArray()).toString());
                // 刷新
                ListCellAdapter.holder.refetchAllDataThenDisplayByRule();
            }
            return true;
        } catch (IOException e) { return false; }
    }



}
