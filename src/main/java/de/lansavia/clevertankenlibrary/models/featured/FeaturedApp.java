/*
 * Holds an app's name, icon address, package name and store address, filled by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel writes
 * the four strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. createDemoApp builds a fixed sample instance in code, without any
 * JSON.
 */
package de.lansavia.clevertankenlibrary.models.featured;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeaturedApp implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    /**
     * The JSON key androidId fills packageName, and androidStoreUrl fills url.
     */
    @SerializedName("androidId")
    private String packageName;
    @SerializedName("androidStoreUrl")
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public FeaturedApp() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.packageName);
        dest.writeString(this.url);
    }

    /**
     * Reads must follow writeToParcel's order exactly. All four fields are strings, so swapping
     * two reads would exchange their values without any error.
     */
    protected FeaturedApp(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.packageName = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<FeaturedApp> CREATOR = new Parcelable.Creator<FeaturedApp>() {
        @Override
        public FeaturedApp createFromParcel(Parcel source) {
            return new FeaturedApp(source);
        }

        @Override
        public FeaturedApp[] newArray(int size) {
            return new FeaturedApp[size];
        }
    };

    public static FeaturedApp createDemoApp() {
        FeaturedApp app = new FeaturedApp();
        app.name = "AutoBild";
        app.packageName = "de.autobild.autobild";
        app.icon = "http://a3.mzstatic.com/eu/r30/Purple60/v4/e4/74/72/e47472d5-668c-9b1e-7e88-a845606282c6/icon175x175.png";
        app.url = "https://play.google.com/store/apps/details?id=de.autobild.autobild&referrer=fuelprices.example";
        return app;
    }
}
