/*
 * Model for one row of the search bar's suggestion list: a body text plus a history flag.
 * writeToParcel and the private constructor move both values through a Parcel in the same order,
 * so suggestions survive being parcelled. A new suggestion is not history until a caller sets the
 * flag with setIsHistory.
 */
package org.zalronia.fangewords.Search;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One row of the search bar's suggestion list: a search result or a history entry.
 */
public class ColorSuggestion implements SearchSuggestion {

    private String mBody;
    private boolean mIsHistory = false;

    public ColorSuggestion(String suggestion) {
        mBody = suggestion;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the flag arrives as an int, and any
     * nonzero value means true.
     */
    private ColorSuggestion(Parcel source) {
        mBody = source.readString();
        mIsHistory = source.readInt() != 0;
    }

    public void setIsHistory(boolean isHistory) {
        mIsHistory = isHistory;
    }

    public boolean getIsHistory() {
        return mIsHistory;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    /**
     * Parcelable factory that rebuilds a suggestion through the private Parcel constructor.
     */
    public static final Creator<ColorSuggestion> CREATOR = new Creator<ColorSuggestion>() {
        @Override
        public ColorSuggestion createFromParcel(Parcel in) {
            return new ColorSuggestion(in);
        }

        @Override
        public ColorSuggestion[] newArray(int size) {
            return new ColorSuggestion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBody);
        dest.writeInt(mIsHistory ? 1 : 0);
    }
}
