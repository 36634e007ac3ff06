package cz.quatano.android.oneapp.addon.logbook.app.export.model;

/**
 * ELogbookExportType <br />
 * Logbook export view type
 */
public enum ELogbookExportType {
    /**
     * Ordinals 0 and 1 equal EXPORT_TYPE_OVERVIEW and EXPORT_TYPE_DETAIL in the criteria filter.
     */
    OVERVIEW,
    DETAIL
}
