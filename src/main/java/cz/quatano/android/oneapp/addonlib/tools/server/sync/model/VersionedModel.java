package cz.quatano.android.oneapp.addonlib.tools.server.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;

/**
 * Model that wraps data of addon for synchronization between server and app.
 * It should be supported proper update and backwards compatibility. If it is
 * running older app version or mobile app version is older then server then
 * sent data still could be parsed.
 *
 * Wrapping data into ensures that proper version strategy will be used for
 * parsing and also versioning.
 *
 * Subclasses can extend this class to support more app versions or data
 * structure versions. See {@link SyncableAddon}.
 *
 * In case that new version of app is developed, the required approach would be:
 * 1. Increment current app version so it will use other strategy to parse data
 * 2. Create overridden parsing strategy for new app version
 *
 * @param <D> type of data inside of model.
 */
public abstract class VersionedModel<D> {

    //region attributes
    /**
     * Singleton of GSON configured for this model.
     */
    private static Gson sGson;


    /**
     * Platform field that informs which platform was used to synchronize
     * addon data.
     */
    @Expose
    @SerializedName("platform")
    private String mPlatform;

    /**
     * Addon sync version. It describes how {@link #mData} should be parsed.
     */
    @Expose
    @SerializedName("version")
    private Integer mVersion;

    /**
     * Data of sync that need to be parsed accordingly to current version.
     */
    @Expose
    @SerializedName("data")
    private JsonElement mData;
    //endregion


    /**
     * For GSON parsing.
     */
    public VersionedModel() {
        // Gson calls this constructor and then overwrites only the fields present in the JSON.
        // "Android" therefore stays when the payload has no platform.
        mPlatform = "Android";
    }

    /**
     * Creates {@link VersionedModel} with given data.
     *
     * @param data of current version of data. Shouldn't be null!
     */
    public VersionedModel(@NonNull D data) {
        // Runs the no-arg constructor first so that the platform is set.
        this();
        // getVersion() is called from the base constructor, before subclass fields are
        // initialised. Implementations must return a value that does not depend on those fields.
        mVersion = getVersion();
        // Uses the same Expose-only Gson, so only @Expose fields of the data end up in the tree.
        mData = getGson().toJsonTree(data);
    }


    /**
     * Gives GSON instance configured for this model.
     */
    public static Gson getGson() {
        // The instance is created lazily on first use and reused afterwards.
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return sGson;
    }

    /**
     * Extracts data contained in this model.
     * It parses them by their version so user always gets correct data for
     * the
     * use.
     *
     * @return data of this model.
     * @throws VersionException if this model has newer version than it was
     *                          implemented for.
     * @throws DataException    if parsing data into respective object failed.
     */
    public D getData() throws VersionException, DataException {
        // A missing version counts as 0, meaning no sync data.
        int currentVersion = mVersion != null ? mVersion : 0;

        // The version checks come before the null-data check. A newer version with no data still
        // throws. For example, stored 2 against supported 1 gives expected "1" and current "2".
        if (currentVersion <= 0) {
            // app didn't have sync or it was unknown version
            return createEmptyData();
        } else if (currentVersion > getVersion()) {
            // current version is above current one
            throw new VersionException(Integer.toString(getVersion()),
                    Integer.toString(currentVersion));
        } else if (mData == null) {
            // no data was set
            return createEmptyData();
        }

        // parse data using current version
        return parseData(currentVersion, mData);
    }


    /**
     * Creates instance of empty data structure. Should be implemented
     * accordingly to type parameter D.
     *
     * @return empty instance of data.
     */
    protected abstract D createEmptyData();

    /**
     * Gets current version this implementation is supporting.
     *
     * @return current version of this implementation.
     */
    protected abstract int getVersion();

    /**
     * Parse data accordingly to their version.
     *
     * @param currentVersion current version of data to be parsed.
     * @param data           data to be parsed.
     * @return parsed data.
     * @throws DataException in case parsing for given version failed.
     */
    protected abstract D parseData(int currentVersion, @NonNull JsonElement data)
            throws DataException;

}
