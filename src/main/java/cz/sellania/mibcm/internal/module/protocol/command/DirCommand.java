/*
 * Writes an empty Dir element inside the Req wrapper from AbstractCommand; the request carries
 * only its id.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * &lt;Req id="6"&gt;
 *     &lt;Dir /&gt;
 * &lt;/Req&gt;
 */
public class DirCommand extends AbstractCommand {

	/**
	 * @param id
	 */
	public DirCommand(long id) {
		super(id);
	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Dir");
		xmlSer.endTag("", "Dir");
	}
}
