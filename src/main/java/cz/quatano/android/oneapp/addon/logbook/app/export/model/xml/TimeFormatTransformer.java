/*
 * Lets the Simple XML framework read and write java.sql.Time values as text through the shared
 * TIME_FORMATTER.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml;

import cz.quatano.android.oneapp.addon.logbook.app.export.util.ExportLogbookUtils;

import java.sql.Time;

import org.simpleframework.xml.transform.Transform;

/**
 * TimeFormatTransformer
 */

public class TimeFormatTransformer implements Transform<Time> {

    @Override
    public Time read(String value) throws Exception {
        // Rewraps the parsed value as a Time using its epoch milliseconds, because this transform
        // must return a Time.
        return new Time(ExportLogbookUtils.TIME_FORMATTER.parse(value).getTime());
    }

    @Override
    public String write(Time value) throws Exception {
        return ExportLogbookUtils.TIME_FORMATTER.format(value);
    }
}
