/*
 * Writes an empty Bye element inside the Req wrapper from AbstractCommand; only the id passed to
 * the constructor varies.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="11"&gt;
 *     &lt;Bye /&gt;
 * &lt;/Req&gt;
 */
public class ByeCommand extends AbstractCommand {

	public ByeCommand(long id) {
		super(id);
	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Bye");
		xmlSer.endTag("", "Bye");
	}
}
