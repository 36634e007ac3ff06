/*
 * Base for protocol requests: each subclass writes its own body element, and asString wraps that
 * body in a Req element carrying the command id, giving one XML string per request. Each command
 * also holds a status, the sent and response times used for the timeout check, and the response
 * once it is set. Equality and hashing depend only on the class and the id.
 */
package cz.sellania.mibcm.internal.module.protocol.command;

import cz.sellania.mibcm.internal.module.Logger;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public abstract class AbstractCommand {
	public static final int STATUS_CREATED = 0;
	public static final int STATUS_SENT = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_PROCESSED = 3;
	public static final int STATUS_TIMEOUT = 4;
	/**
	 * Compared against responseCommandTime minus sentCommandTime, so both setters must be given
	 * times in the same unit.
	 */
	public static final long TIMEOUT_LIMIT = 10 * 1000; // milliseconds
	private boolean isValid = false;
	private int status = STATUS_CREATED;
	private final long id;
	private BaseResponse response;
	private long responseCommandTime;
	private long sentCommandTime;

	public AbstractCommand(long id) {
		this.id = id;
	}

	public boolean isValid() {
		return isValid;
	}

	public void invalideteCommand() {
		isValid = false;
	}

	public long getSentCommandTime() {
		return sentCommandTime;
	}

	public void setResponseCommandTime(long nowTimeSeconds) {
		responseCommandTime = nowTimeSeconds;
	}

	public void setSentCommandTime(long nowTimeSeconds) {
		sentCommandTime = nowTimeSeconds;
	}

	/**
	 * Uses the last stored times. For example, sent 1000 and response 12000 give 11000, which
	 * exceeds 10000 and counts as a timeout, while a gap of exactly 10000 does not.
	 */
	public boolean isCommandTimeout() {
		long currentResponseCommandTime = this.responseCommandTime - this.sentCommandTime;
		return currentResponseCommandTime > TIMEOUT_LIMIT;
	}

	/**
	 * Serializes the command, e.g. &lt;Req id="1"&gt;&lt;Alive /&gt;&lt;/Req&gt;
	 * 
	 * @return the serialized request or null when serialization fails
	 */
	public String asString(XmlSerializer xmlSer) {
		StringWriter writer = new StringWriter();
		try {
			// Output must be set before any tag is written, and the Req start and end tags must
			// enclose the body. Failures in the start and end helpers are only logged, while an
			// IOException from the subclass body makes this method return null.
			xmlSer.setOutput(writer);
			startRequest(xmlSer, getId());
			onCreateBody(xmlSer);
			endRequest(xmlSer);
			return writer.toString();
		} catch (IOException e) {
			return null;
		}
	}

	protected abstract void onCreateBody(XmlSerializer xmlSer) throws IOException;

	private void startRequest(XmlSerializer xmlSer, long id) {
		try {
			xmlSer.startTag("", "Req");
			xmlSer.attribute("", "id", String.valueOf(id));
		} catch (Exception e) {
			Logger.e(AbstractCommand.class.getSimpleName(), e.getMessage());
		}
	}

	private void endRequest(XmlSerializer xmlSer) {
		try {
			xmlSer.endTag("", "Req");
			xmlSer.endDocument();
		} catch (Exception e) {
			Logger.e(AbstractCommand.class.getSimpleName(), e.getMessage());
		}
	}

	public int getStatus() {
		return status;
	}

	public long getId() {
		return this.id;
	}

	public void setStatusProcessed() {
		status = STATUS_PROCESSED;
	}

	public void setStatusTimeout() {
		status = STATUS_TIMEOUT;
	}

	public void setStatusSent() {
		status = STATUS_SENT;
	}

	public void setStatusError() {
		status = STATUS_ERROR;
	}

	public void setResponse(BaseResponse response) {
		this.response = response;
	}

	public BaseResponse getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " id=" + this.id + " status: " + convertStatusToString(status);
	}

	/**
	 * Just compare IDs for equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		AbstractCommand that = (AbstractCommand) obj;

		return id == that.id;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int and multiplies by 31, so id 5 gives 155. This agrees
		// with equals, since equal commands share an id.
		return (int) (id ^ (id >>> 32)) * 31;
	}

	private String convertStatusToString(int _status) {
		// Any value outside the five status constants stays UNDEFINED.
		String result = "UNDEFINED";
		switch (_status) {
		case STATUS_CREATED:
			result = "CREATED";
			break;
		case STATUS_SENT:
			result = "SENT";
			break;
		case STATUS_ERROR:
			result = "ERROR";
			break;
		case STATUS_PROCESSED:
			result = "PROCESSED";
			break;
		case STATUS_TIMEOUT:
			result = "TIMEOUT";
			break;
		}
		return result;
	}
}
