package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="20"&gt;
 *     &lt;Subscribe url="Navi.Guidance" /&gt;
 * &lt;/Req&gt;
 */
public class SubscribeCommand extends AbstractCommand {
	private final String url;
	private final long millis;

	public SubscribeCommand(long id, String url, long millis) {
		super(id);
		this.url = url;
		this.millis = millis;
	}

	/**
	 * &lt;Subscribe url="Android.Phonebook" /&gt;
	 * &lt;Subscribe url="Device.Picture" ival="2000" /&gt;
	 * <p>
	 * The ival attribute is written only when millis is positive.
	 */
	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		try {
			xmlSer.startTag("", "Subscribe");
			xmlSer.attribute("", "url", url);
			// Zero or negative millis leave out ival, so 2000 gives ival="2000" and 0 gives no
			// ival at all.
			if (millis > 0) {
				xmlSer.attribute("", "ival", String.valueOf(millis));
			}

			xmlSer.endTag("", "Subscribe");
		} catch (IOException e) {
			throw e;
		}
	}

	@Override
	public String toString() {
		// Shows id and url but, unlike the base class, not the status.
		return getClass().getSimpleName() + " id:" + getId() + " " + url;
	}
}
