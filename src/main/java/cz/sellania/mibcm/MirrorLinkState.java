package cz.sellania.mibcm;

/**
 * Lost differs from Unsupported in that the link can come back.
 */
public enum MirrorLinkState {
	/**
	 * Mirrorlink available
	 * */
	Established,
	
	/**
	 * Mirrorlink now not available, but can be Established
	 * */
	Lost,
	
	/**
	 * Mirrorlink not supported
	 * */
	Unsupported
}
