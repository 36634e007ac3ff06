package cz.sellania.mibcm.data;

/**
 * This class will be used as container for all server response.
 */
public class DataObject {
	

}
