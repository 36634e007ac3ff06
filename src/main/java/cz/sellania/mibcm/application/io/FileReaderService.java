/*
 * Wraps a UTF-8 buffered reader over one file, opened in the constructor. Both readLine and close
 * check the reader for null, so they tolerate a file that failed to open or a reader that was
 * already closed.
 */
package cz.sellania.mibcm.application.io;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines from a file.
 */
public class FileReaderService implements IFileReaderService {
    //region members
    private static final String LOG_TAG = FileReaderService.class.getSimpleName();

    private BufferedReader reader;
    //endregion

    /**
     * Opens the given file for reading as UTF-8.
     *
     * @param fileName path of the file to read
     */
    public FileReaderService(String fileName) {
        try {
            this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            // For a missing file the reader stays null and the object is still built. Every
            // readLine then returns null, as if at end of file.
            Log.e(LOG_TAG, " Instance creation failed!", e);
        }
    }

    @Override
    public String readLine() {
        String message = null;
        try {
            if (reader != null) {
                // A null result can mean end of file, a missing reader or an I/O error, and the
                // caller cannot tell these apart.
                message = reader.readLine();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Read line failed!", e);
        }
        return message;
    }

    @Override
    public boolean close() {
        try {
            if (reader != null) {
                reader.close();
                // Clearing the field makes a second close return true without closing again.
                reader = null;
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Close file failed!", e);
        }
        return false;
    }
}
