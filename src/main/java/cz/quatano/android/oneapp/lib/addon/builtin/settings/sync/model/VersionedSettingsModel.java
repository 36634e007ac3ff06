/*
 * Puts SyncAppSettings in the versioned envelope provided by VersionedModel and supplies its
 * hooks. getVersion stamps outgoing data as version 1. parseData chooses a parser by the stored
 * version. createEmptyData gives null. Version 1 is the only version that can be read; any other
 * number raises DataException.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

public class VersionedSettingsModel extends VersionedModel<SyncAppSettings> {

    /**
     * Any change here needs a matching case in parseData, or data this class writes could no
     * longer be read.
     */
    private static final int SYNC_VERSION = 1;

    /**
     * Empty constructor for Gson object mapping
     */
    public VersionedSettingsModel() {
    }

    /**
     * Data constructor for updating server
     *
     * @param data object
     */
    public VersionedSettingsModel(@NonNull SyncAppSettings data) {
        super(data);
    }

    @Override
    protected SyncAppSettings parseData(int version, @NonNull JsonElement dataJson) throws DataException {
        switch (version) {
            case 1:
                return parseAppSettingsVersion1(dataJson);

            default:
                // A version other than 1, such as 2, fails here instead of being read with the
                // wrong layout.
                throw new DataException("Unsupported version %d", version);
        }
    }

    private SyncAppSettings parseAppSettingsVersion1(JsonElement dataJson) throws DataException {
        try {
            return getGson().fromJson(dataJson, SyncAppSettings.class);
        } catch (JsonSyntaxException e) {
            // Gson's syntax failure becomes DataException, so callers handle one exception type;
            // the raw JSON goes into the message.
            throw new DataException("Could not parse AppSettings from json %s", dataJson.toString());
        }
    }

    @Override
    protected SyncAppSettings createEmptyData() {
        // Null rather than a blank object; AppSettingsSyncSlave.saveLocal treats null data as
        // nothing to apply.
        return null;
    }

    @Override
    protected int getVersion() {
        return SYNC_VERSION;
    }
}
