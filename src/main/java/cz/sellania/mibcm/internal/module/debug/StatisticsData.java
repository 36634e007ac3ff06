/*
 * Carries one batch of reading and parsing measurements from a producer to ModuleStatisticsManager
 * listeners. It is a plain getter and setter bean with no validation and no derived values.
 */
package cz.sellania.mibcm.internal.module.debug;

public class StatisticsData {
	/**
	 * Time pairs are stored as given. Nothing checks that a stop value is not before its start,
	 * and no duration is computed here.
	 */
	private long socketReadStartTime;
	private long socketReadStopTime;
	private long parsingReadStartTime;
	private long parsingReadEndTime;
	/**
	 * Counters start at zero, and each setter replaces the value rather than adding to it, so a
	 * producer must pass running totals itself. For example, setStatusCount(3) after a count of 5
	 * leaves 3.
	 */
	private int charactersRead = 0;

	private int statusCount = 0;
	private int rspCount = 0;
	private int dataCount = 0;
	private int bufferCapacity;

	public int getBufferCapacity() {
		return bufferCapacity;
	}

	public void setBufferCapacity(int bufferCapacity) {
		this.bufferCapacity = bufferCapacity;
	}


	public void setSocketReadStartTime(long socketReadStartTime) {
		this.socketReadStartTime = socketReadStartTime;
	}

	public void setSocketReadStopTime(long socketReadStopTime) {
		this.socketReadStopTime = socketReadStopTime;
	}

	public void setParsingReadStartTime(long parsingReadStartTime) {
		this.parsingReadStartTime = parsingReadStartTime;
	}

	public void setParsingReadEndTime(long parsingReadEndTime) {
		this.parsingReadEndTime = parsingReadEndTime;
	}

	public void setCharactersRead(int charactersRead) {
		this.charactersRead = charactersRead;
	}

	public void setStatusCount(int statusCount) {
		this.statusCount = statusCount;
	}

	public void setRspCount(int rspCount) {
		this.rspCount = rspCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}


	public long getSocketReadStartTime() {
		return socketReadStartTime;
	}

	public long getSocketReadStopTime() {
		return socketReadStopTime;
	}

	public long getParsingReadStartTime() {
		return parsingReadStartTime;

	}

	public long getParsingReadEndTime() {
		return parsingReadEndTime;
	}


	public int getCharactersRead() {
		return charactersRead;
	}


	public int getStatusCount() {
		return statusCount;
	}


	public int getRspCount() {
		return rspCount;
	}


	public int getDataCount() {
		return dataCount;
	}

}
