package cz.sellania.mibcm.application.io;

import java.io.File;

/**
 * Service for creation, deletion and listing files/folders in Android storage.
 */
public interface IFileCreatorService {

    /**
     * Creates empty file for given path and file.
     * @param fileName Path to created file.
     * @return Empty file.
     */
    File createFile(String fileName);

    /**
     * Removes file from Android storage.
     * @param fileName Path to file for deletion.
     * @return True if file was deleted, otherwise false.
     */
    boolean deleteFile(String fileName);

    /**
     * Creates folder which is given in constructor.
     * @return True if folder exist or created, otherwise false.
     */
    boolean createFolder();

    /**
     * Returns list of files from working directory.
     * @return List of files and folder.
     */
    File[] listFolder();

    /**
     * Indicate if file for give path and filename exists in Android storage.
     * @param fileName Path to file for checking.
     * @return True if file exist, otherwise false.
     */
    boolean isFileExist(String fileName);

}
