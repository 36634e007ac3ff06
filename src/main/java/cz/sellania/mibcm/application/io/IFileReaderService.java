package cz.sellania.mibcm.application.io;

/**
 * File reader
 */
public interface IFileReaderService {

    /**
     * Read line from file.
     *
     * @return message on success, otherwise null
     */
    String readLine();

    /**
     * Method closes the reader and sets it to null. Implementation must handle error
     * states (eg. reading operations on closed file).
     *
     * @return true if closing operation successful, otherwise false
     */
    boolean close();
}
