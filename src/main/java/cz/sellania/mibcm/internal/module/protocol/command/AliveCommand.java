/*
 * Emits an empty Alive element as the body of the Req wrapper built by AbstractCommand; the
 * command carries no data besides its id.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="1"&gt;
 *     &lt;Alive /&gt;
 * &lt;/Req&gt;
 */
public class AliveCommand extends AbstractCommand {

	/**
	 * @param id
	 */
	public AliveCommand(long id) {
		super(id);

	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Alive");
		xmlSer.endTag("", "Alive");
	}

}
