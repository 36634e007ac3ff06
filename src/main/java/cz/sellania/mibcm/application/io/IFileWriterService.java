package cz.sellania.mibcm.application.io;

/**
 * File writer
 */
public interface IFileWriterService {

    /**
     * Writes line into file.
     *
     * @param line  line to be written.
     * @param flush flush if true, otherwise false
     * @return true if write operation success, otherwise false
     */
    boolean writeLine(String line, boolean flush);

    /**
     * Method closes @writer and set @writer = null. Implementation must handle error
     * states (eg. writing operations on closed file).
     *
     * @return true if closing operation successful, otherwise false
     */
    boolean close();
}
