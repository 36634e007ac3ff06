/*
 * Holds a host address string and a port, both fixed at construction because the class has no
 * setters.
 */
package cz.sellania.mibcm.internal.module.debug;

public class PhaseData {
	private String inetAddress;
	private int inetPort;

	public PhaseData(String inetAddress, int inetPort){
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
