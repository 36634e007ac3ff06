/*
 * Manages one working folder under external storage. The constructor fixes the folder path,
 * createFolder makes the folder on demand, and the other methods create, delete, check or list
 * entries inside it by name. Call createFolder before createFile, because creating a file inside a
 * missing folder throws, and that error is only logged.
 */
package cz.sellania.mibcm.application.io;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Service for creation, deletion and listing files/folders in Android storage.
 */
public class FileCreatorService implements IFileCreatorService {
    //region members
    private static final String LOG_TAG = FileCreatorService.class.getSimpleName();

    private final File workingDirectory;

    //endregion

    public FileCreatorService(String workingFolder) {
        File externalStorage = Environment.getExternalStorageDirectory();
        this.workingDirectory = new File(externalStorage.getPath(), workingFolder);
    }

    //region interface methods
    @Override
    public File createFile(String fileName) {
        File file = null;
        try {
            file = new File(workingDirectory, fileName);
            // The boolean result is ignored, so an existing file is kept and still returned. On
            // IOException the non-null File object is returned anyway, even though no file was
            // created.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Create log FILE failed.", e);
        }

        return file;
    }

    @Override
    public boolean deleteFile(String fileName) {
        File file = new File(workingDirectory, fileName);
        return file.delete();
    }

    @Override
    public boolean createFolder() {
        boolean success = true;
        if (!workingDirectory.exists()) {
            // mkdirs also creates missing parent folders, and an existing folder counts as
            // success.
            success = workingDirectory.mkdirs();
        }
        return success;
    }

    @Override
    public File[] listFolder() {
        // Returns null when the folder does not exist or cannot be listed.
        return workingDirectory.listFiles();
    }

    @Override
    public boolean isFileExist(String fileName) {
        File file = new File(workingDirectory, fileName);
        return file.exists();
    }

    //endregion
}
