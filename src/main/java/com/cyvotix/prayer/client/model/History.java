/*
 * Immutable value for one history row, built by JsonDecoder.getHistoryList. The counts are the
 * server's totals at read time. prayerId and profileId are what a tap on the row passes on to the
 * message screen.
 */
package com.cyvotix.prayer.client.model;

import java.util.Date;

/**
 * One row of a history list; profileId is the prayer's opener's and finishDate is null while the
 * prayer is open.
 */
public class History {
	private final long prayerId;
	/**
	 * Passed on as openerProfileId, which decides the opener color on the message rows.
	 */
	private final long profileId;
	private final String title;
	private final Date registerDate;
	private final Date finishDate;
	private final int joinCount;
	private final int messageCount;
	
	public History(long prayerId, long profileId, String title, Date registerDate, Date finishDate, int joinCount, int messageCount) {
		this.prayerId = prayerId;
		this.profileId = profileId;
		this.title = title;
		this.registerDate = registerDate;
		this.finishDate = finishDate;
		this.joinCount = joinCount;
		this.messageCount = messageCount;
	}
	
	public long getPrayerId() {
		return prayerId;
	}
	
	public long getProfileId() {
		return profileId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Date getRegisterDate() {
		return registerDate;
	}
	
	public Date getFinishDate() {
		return finishDate;
	}
	
	public int getJoinCount() {
		return joinCount;
	}
	
	public int getMessageCount() {
		return messageCount;
	}
}
