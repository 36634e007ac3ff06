/*
 * Lists the export formats, each with a display value, a primary MIME type and a second, broader
 * MIME type.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model;

/**
 * ELogbookExportFormat <br />
 * Supported logbook export formats
 */
public enum  ELogbookExportFormat {

    CSV("CSV", "text/*", "text/plain"),
    XML("XML", "application/xml", "text/plain"),
    ZIP("ZIP", "application/zip", "application/octet-stream"),
    PDF("PDF", "application/pdf", "application/octet-stream");

    private final String value;
    private final String mimeType;
    private String baseMimeType;

    ELogbookExportFormat(String value, String mimeType, String backupMimeType){
        this.value = value;
        this.mimeType = mimeType;
        this.baseMimeType = backupMimeType;
    }

    /**
     * Builds an array of display values in declaration order, so index i matches values()[i]; with
     * the current constants that gives CSV, XML, ZIP, PDF.
     */
    public static String[] getValues(){
        ELogbookExportFormat[] types = values();
        String[] elements = new String[types.length];

        for (int i = 0; i < types.length; i++){
            ELogbookExportFormat format = types[i];
            elements[i] = format.getValue();
        }

        return elements;
    }

    public String getValue(){
        return value;
    }

    public String getMimeType(){
        return mimeType;
    }

    public String getBaseMimeType(){
        return baseMimeType;
    }
}
