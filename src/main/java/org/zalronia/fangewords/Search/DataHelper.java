package org.zalronia.fangewords.Search;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import org.zalronia.fangewords.Tools.Data.StudyDataController;

/**
 * Turns the stored search history into suggestions for the search bar.
 */
public class DataHelper {

    /**
     * History rows are [search_string, search_key]; the suggestion shows the search string, newest
     * first. Showing them puts the controller in History display mode.
     */
    public static List<ColorSuggestion> getHistory() {
        StudyDataController.shared().refetchAllHistories();
        JSONArray histories = StudyDataController.shared().allHistories;
        List<ColorSuggestion> suggestions = new ArrayList<>();
        for (int i = histories.length() - 1; i >= 0; i--) {
            try {
                ColorSuggestion suggestion = new ColorSuggestion(histories.getJSONArray(i).getString(0));
                suggestion.setIsHistory(true);
                suggestions.add(suggestion);
            } catch (JSONException e) {
            }
        }
        SearchController.shared().setDisplayingMode(SearchController.DisplayingMode.History);
        return suggestions;
    }
}
