package cz.sellania.mibcm.api;

/**
 * Version service
 */
public interface IVersionService {

    /**
     * Returns library version.
     * @return Library version
     */
    String getVersion();
}
