/*
 * Builds a Call request from a function parameter object: the url becomes an attribute, and each
 * parameter writes itself into the element. Unlike the other commands here, the id comes from
 * ProtocolController.createId rather than from the caller.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;
import cz.sellania.mibcm.internal.module.protocol.ProtocolController;
import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CallCommand extends AbstractCommand {
	private final BaseFunctionParams baseFunctionParams;
	/**
	 * Filled during onCreateBody, so it stays empty until the command has been serialized. Entries
	 * are never removed, so serializing again appends them once more.
	 */
	private final List<String> badArguments = new ArrayList<String>();

	public CallCommand(BaseFunctionParams baseFunctionParams) {
		super(ProtocolController.createId());
		this.baseFunctionParams = baseFunctionParams;
	}

	public String getUrl() {
		return baseFunctionParams.getUrl();
	}

	/**
	 * Produces comma separated bad arguments. Is empty when none were collected in #onCreateBody
	 * 
	 * @return bad arguments or empty {@link StringBuilder#toString()}
	 */
	public String getBadArguments() {
		// Joins the names with commas and adds a suffix, so a and b give "a, b => null!"; with no
		// entries it returns an empty string.
		StringBuilder sb = new StringBuilder();
		if (!badArguments.isEmpty()) {
			sb.append(badArguments.get(0));
			for (int i = 1; i < badArguments.size(); i++) {
				String argument = badArguments.get(i);
				sb.append(", ").append(argument);
			}

			sb.append(" => null!");
		}
		return sb.toString();

	}

	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Call");
		xmlSer.attribute("", "url", baseFunctionParams.getUrl());

		final List<BaseType> params = baseFunctionParams.getParams();
		for (BaseType param : params) {
			final String currentBadArgument = param.appendYourSelf(xmlSer);
			if (currentBadArgument != null) {
				badArguments.add(currentBadArgument);
			}
		}

		xmlSer.endTag("", "Call");
	}
}
