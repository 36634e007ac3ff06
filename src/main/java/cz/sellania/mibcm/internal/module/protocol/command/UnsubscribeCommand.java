/*
 * Writes an Unsubscribe element carrying the url given at construction, wrapped in Req by
 * AbstractCommand; unlike SubscribeCommand, it never writes an ival attribute.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="18"&gt;
 *     &lt;Unsubscribe url="Navi.Guidance" /&gt;
 * &lt;/Req&gt;
 */
public class UnsubscribeCommand extends AbstractCommand {
	private final String url;

	public UnsubscribeCommand(long id, String url) {
		super(id);
		this.url = url;
	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Unsubscribe");
		xmlSer.attribute("", "url", url);
		xmlSer.endTag("", "Unsubscribe");
	}
}
