/*
 * Pairs a produced export file with its format.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model;

import java.io.File;

/**
 * ExportResult <br />
 * Export result
 */
public class ExportResult {

    private File exportFile;
    private ELogbookExportFormat exportFormat;

    public ExportResult(File exportFile, ELogbookExportFormat exportFormat) {
        this.exportFile = exportFile;
        this.exportFormat = exportFormat;
    }

    public File getExportFile() {
        return exportFile;
    }

    public ELogbookExportFormat getExportFormat() {
        return exportFormat;
    }

    /**
     * Needs both parts, so a result that has a file but no format, or a format but no file, counts
     * as invalid.
     */
    public boolean isValid(){
        return exportFile != null && exportFormat != null;
    }
}
