/*
 * Writes an Interface element whose url attribute is the url given at construction, wrapped in Req
 * by AbstractCommand; getUrl returns that same url.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="6"&gt;
 *     &lt;Interface url="Android.Phonebook" /&gt;
 * &lt;/Req&gt;
 */
public class InterfaceCommand extends AbstractCommand {
	private final String url;

	/**
	 * @param id
	 * @param url
	 */
	public InterfaceCommand(long id, String url) {
		super(id);
		this.url = url;
	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Interface");
		xmlSer.attribute("", "url", url);
		xmlSer.endTag("", "Interface");
	}

	public String getUrl() {
		return url;
	}

}
