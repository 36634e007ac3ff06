package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="1"&gt;
 *     &lt;Protocol version="5" returnCapabilities="true" /&gt;
 * &lt;/Req&gt;
 */
public class ProtocolCommand extends AbstractCommand {
	private final int version;
	private final boolean returnCapabilities;

	/**
	 * @param id
	 * @param version
	 *            requested protocol version
	 * @param returnCapabilities
	 *            <code>true</code> if protocol should return capabilities
	 */
	public ProtocolCommand(long id, int version, boolean returnCapabilities) {
		super(id);
		this.version = version;
		this.returnCapabilities = returnCapabilities;
	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Protocol");
		// The values are written as decimal text and as "true" or "false", e.g. version="5"
		// returnCapabilities="true".
		xmlSer.attribute("", "version", String.valueOf(version));
		xmlSer.attribute("", "returnCapabilities", String.valueOf(returnCapabilities));
		xmlSer.endTag("", "Protocol");
	}

}
