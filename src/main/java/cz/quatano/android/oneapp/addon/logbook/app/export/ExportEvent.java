/*
 * Carries the outcome of one logbook export: a result code, the format that was asked for and,
 * when one was produced, the output file. Nothing changes the fields after construction.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export;

import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;

import java.io.File;

/**
 * ExportEvent <br />
 * Export logbook event which contain result data
 */
public class ExportEvent {

    public static final int RESULT_ERROR = 100;
    public static final int RESULT_NO_DATA = 300;
    public static final int RESULT_OK = 200;

    private File exportFile;
    private int result;
    private ELogbookExportFormat exportType;

    public ExportEvent(int result, File exportFile, ELogbookExportFormat exportType) {
        this.result = result;
        this.exportFile = exportFile;
        this.exportType = exportType;
    }

    public ExportEvent(int result, ELogbookExportFormat exportType) {
        // Leaves the file null, so callers should read the result code before they use
        // getExportFile.
        this(result, null, exportType);
    }

    public int getResult() {
        return result;
    }

    public File getExportFile() {
        return exportFile;
    }

    public ELogbookExportFormat getExportType() {
        return exportType;
    }
}
