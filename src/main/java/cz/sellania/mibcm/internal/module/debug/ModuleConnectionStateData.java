/*
 * Pairs a host address string with a port and has no setters. ModuleStateMonitor.setState passes
 * it on, and only the CONNECTING phase hands it to listeners.
 */
package cz.sellania.mibcm.internal.module.debug;

public class ModuleConnectionStateData {
	private String inetAddress;
	private int inetPort;

	public ModuleConnectionStateData(String inetAddress, int inetPort){
		this.inetAddress = inetAddress;
		this.inetPort = inetPort;
	}

	public String getInetAddress()
	{
		return inetAddress;
	}

	public int getInetPort()
	{
		return inetPort;
	}
}
