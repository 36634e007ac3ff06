/*
 * Puts an array of SyncWidgetPage in the same versioned envelope as the settings model. Version 1
 * JSON is parsed by Gson into the array, and any other version raises DataException. When there is
 * no data the empty value is a zero-length array, not null.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

public class VersionedWidgetPageModel extends VersionedModel<SyncWidgetPage[]> {

    private static final int SYNC_VERSION = 1;

    public VersionedWidgetPageModel() {
    }

    public VersionedWidgetPageModel(@NonNull SyncWidgetPage[] data) {
        super(data);
    }

    @Override
    protected SyncWidgetPage[] createEmptyData() {
        // A zero-length array, where the settings model uses null.
        return new SyncWidgetPage[0];
    }

    @Override
    protected SyncWidgetPage[] parseData(int version, @NonNull JsonElement dataJson) throws DataException {
        switch (version) {
            case 1:
                return parseWidgetPageVersion1(dataJson);

            default:
                throw new DataException("Unsupported version %d", version);
        }
    }

    private SyncWidgetPage[] parseWidgetPageVersion1(JsonElement dataJson) throws DataException {
        try {
            // Gson keeps the JSON array's order, and saveLocal turns each page's index into its
            // order number.
            return getGson().fromJson(dataJson, SyncWidgetPage[].class);
        } catch (JsonSyntaxException e) {
            // The syntax error is wrapped in DataException with the raw JSON in the message.
            throw new DataException("Could not parse Widget page from json %s", dataJson.toString());
        }
    }

    @Override
    protected int getVersion() {
        return SYNC_VERSION;
    }
}
