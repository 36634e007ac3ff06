package cz.sellania.mibcm.application.io;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes lines into a file.
 */
public class FileWriterService implements IFileWriterService {
    //region members
    private static final String LOG_TAG = FileWriterService.class.getSimpleName();

    private BufferedWriter bufferedWriter;
    //endregion

    /**
     * Opens the given file for writing as UTF-8.
     *
     * @param fileName path of the file to write
     */
    public FileWriterService(String fileName) {
        try {
            // FileOutputStream without append truncates an existing file. A failure is logged only
            // at debug level and leaves bufferedWriter null.
            this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "Instance creation failed! File: " + fileName, e);
        }
    }

    @Override
    public boolean writeLine(String line, boolean flush) {
        try {
            // With no writer, nothing is written and false is returned.
            if (bufferedWriter != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
                // Each written line is also echoed to the log.
                Log.d(LOG_TAG, line);
                // Without flush, the line may stay buffered until close.
                if (flush) {
                    bufferedWriter.flush();
                }
                return true;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Write line failed.", e);
        }
        return false;
    }

    @Override
    public boolean close() {
        try {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                } finally {
                    bufferedWriter.close();
                }
                // Nulling the writer turns further writeLine calls into no-ops that return false.
                bufferedWriter = null;
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "File closing failed.", e);
        }
        return false;
    }
}
