/*
 * Holds one color as three strings (hex, name, rgb) that Gson fills from the JSON keys of the same
 * names. Android can also pass it between components as a Parcelable, with writeToParcel and the
 * Parcel constructor using one shared field order.
 */
package org.zalronia.fangewords.Search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColorWrapper implements Parcelable {
    @Expose
    @SerializedName("hex")
    private String hex;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("rgb")
    private String rgb;

    /**
     * Reads in the exact order writeToParcel writes: hex, then name, then rgb. Changing the order
     * on only one side would shift values into the wrong fields.
     */
    private ColorWrapper(Parcel in) {
        hex = in.readString();
        name = in.readString();
        rgb = in.readString();
    }

    /**
     * The platform rebuilds instances from a Parcel through this creator, because the Parcel
     * constructor is private.
     */
    public static final Creator<ColorWrapper> CREATOR = new Creator<ColorWrapper>() {
        @Override
        public ColorWrapper createFromParcel(Parcel in) {
            return new ColorWrapper(in);
        }

        @Override
        public ColorWrapper[] newArray(int size) {
            return new ColorWrapper[size];
        }
    };

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hex);
        dest.writeString(name);
        dest.writeString(rgb);
    }
}
