/*
 * Lets the Simple XML framework read and write java.util.Date values as text. Both directions go
 * through the one shared DATE_FORMATTER, so a change to that formatter changes both what is
 * written and what can be read back.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml;

import cz.quatano.android.oneapp.addon.logbook.app.export.util.ExportLogbookUtils;

import java.util.Date;

import org.simpleframework.xml.transform.Transform;

/**
 * DateFormatTransformer <br />
 * Date format transformer
 */
public class DateFormatTransformer implements Transform<Date> {

    @Override
    public Date read(String value) throws Exception {
        return ExportLogbookUtils.DATE_FORMATTER.parse(value);
    }

    @Override
    public String write(Date value) throws Exception {
        return ExportLogbookUtils.DATE_FORMATTER.format(value);
    }
}
