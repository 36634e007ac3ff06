package cz.quatano.android.oneapp.addonlib.tools.server.sync.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;

import java.util.HashMap;

/**
 * Model for data that is uploaded to and downloaded from server.
 * Mainly {@link SyncableItem} items are contained.
 *
 * Model is immutable, new instance has to be created for change.
 */
public class SyncableAddon extends VersionedModel<HashMap<String, SyncableItem>> {

    /**
     * Current version of data structure that this version of app supports.
     */
    public static final int SYNC_VERSION = 1;


    /**
     * Used by Gson. The data stays an unparsed JSON element until getData() is called.
     */
    public SyncableAddon() {
    }
    public SyncableAddon(@NonNull HashMap<String, SyncableItem> data) {
        super(data);
    }

    /**
     * Returned when the stored version is missing, zero or negative, or when there is no data.
     */
    @Override
    protected HashMap<String, SyncableItem> createEmptyData() {
        return new HashMap<>();
    }


    //region JSON parsing
    @Override
    @Nullable
    protected HashMap<String, SyncableItem> parseData(int currentVersion,
            @NonNull JsonElement data) throws DataException {

        // getData() has already rejected versions above SYNC_VERSION and at or below zero. The
        // default case is reached only on a direct call, or if SYNC_VERSION is raised without a
        // matching case.
        switch (currentVersion) {
            case SYNC_VERSION:
                // parse version 1
                return parseVersion1(data);
            default:
                throw new DataException("unsupported version %d", currentVersion);
        }
    }

    /**
     * Parser for version 1.
     *
     * @param data JSON with data to be parsed.
     * @return parsed map of items.
     * @throws DataException if parsing failed.
     */
    private HashMap<String, SyncableItem> parseVersion1(@NonNull JsonElement data)
            throws DataException {

        // The anonymous subclass keeps the generic type, so Gson builds SyncableItem values rather
        // than plain maps.
        TypeToken<HashMap<String, SyncableItem>> typeToken =
                new TypeToken<HashMap<String, SyncableItem>>() {
                };

        // Items are built through SyncableItem's no-arg constructor. A field missing from the JSON
        // stays null and makes that item invalid.
        try {
            return VersionedModel.getGson().fromJson(data, typeToken.getType());
        } catch (JsonSyntaxException e) {
            throw new DataException("Could not parse map from JSON: %s", data.toString());
        }
    }
    //endregion

    @Override
    protected int getVersion() {
        // Raising this value without a new parseData case makes new data unreadable.
        return SYNC_VERSION;
    }
}
