package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * requests a value from an MIB/CM DC service URL
 */
public class GetCommand extends AbstractCommand {
	private final String url;

	public GetCommand(long id, String url) {
		super(id);
		this.url = url;
	}

	/**
	 * 
	 * <code>
	 * &lt;Req id="17"&gt;
	 * 		&lt;Get url="Device.DeviceInfo" /&gt;
	 * 	&lt;/Req&gt;
	 * </code>
	 */
	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Get");
		// The url is written exactly as given, e.g. Device.DeviceInfo.
		xmlSer.attribute("", "url", url);
		xmlSer.endTag("", "Get");
	}

}
