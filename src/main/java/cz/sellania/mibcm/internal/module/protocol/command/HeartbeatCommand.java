package cz.sellania.mibcm.internal.module.protocol.command;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class HeartbeatCommand extends AbstractCommand {
	private final int seconds;

	/**
	 * Enable Heartbeat <br>
	 * &lt;Req id="3"&gt;
	 *     &lt;Heartbeat ival="1" /&gt;
	 * &lt;/Req&gt;
	 *
	 * @param id
	 * @param seconds in seconds
	 */
	public HeartbeatCommand(long id, int seconds) {
		super(id);
		this.seconds = seconds;
	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Heartbeat");
		// The interval is written in decimal with no range check, so 1 becomes ival="1".
		xmlSer.attribute("", "ival", String.valueOf(this.seconds));
		xmlSer.endTag("", "Heartbeat");
	}

}
