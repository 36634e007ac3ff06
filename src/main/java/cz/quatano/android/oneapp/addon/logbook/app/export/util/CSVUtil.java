package cz.quatano.android.oneapp.addon.logbook.app.export.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CSVUtil {

    public static final char DEFAULT_SEPARATOR = ',';

    /**
     * Add BOM character
     *
     * @param writer CSV writer
     * @throws IOException
     */
    public static void writeBom(Writer writer) throws IOException {
        // The byte order mark has to be the first character written, before any line, so readers
        // can recognize the Unicode encoding.
        writer.write('\ufeff');
    }

    /**
     * Write a single line of a CSV file.
     *
     * @param w      - the buffered writer
     * @param values - list of values of the CSV file
     */
    public static void writeLine(Writer w, List<String> values) throws IOException {
        // A space as the quote character means fields are not wrapped in quotes.
        writeLine(w, values, DEFAULT_SEPARATOR, ' ');
    }

    /**
     * Write a single line of a CSV file.
     *
     * @param w         - the buffered writer
     * @param values    - list of values of the CSV file
     * @param separators- separator for the column (field) separation
     */
    public static void writeLine(Writer w, List<String> values, char separators) throws IOException {
        writeLine(w, values, separators, ' ');
    }

    /**
     * A null value becomes an empty field. Embedded double quotes are doubled, so a"b becomes
     * a""b.
     */
    private static String followCVSformat(String value) {

        String result = value;
        if (result == null) {
            result = "";
        }
        if (result.contains("\"")) {
            result = result.replace("\"", "\"\"");
        }
        return result;

    }
    public static void writeLine(Writer w, List<String> values, char separators, char customQuote) throws IOException {

        // default customQuote is empty

        if (separators == ' ') {
            separators = DEFAULT_SEPARATOR;
        }

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (String value : values) {
            if (!first) {
                sb.append(separators);
            }
            // With quote '"', the values [a, b"c] produce "a","b""c".
            if (customQuote == ' ') {
                sb.append(followCVSformat(value));
            } else {
                sb.append(customQuote).append(followCVSformat(value)).append(customQuote);
            }

            first = false;
        }
        // Every line ends with \n alone. An empty list writes only the newline.
        sb.append("\n");
        w.append(sb.toString());
    }

}
