/*
 * Immutable value built from either the myPrayer or the joinPrayer object of an answer, so one
 * type serves both the user's own prayer and the one they joined. Tests read prayerId from it to
 * act on that prayer.
 */
package com.cyvotix.prayer.client.model;

import java.util.Date;

/**
 * A prayer as the server gives it; profileId is its opener's.
 */
public class Prayer {
	private final long prayerId;
	private final long profileId;
	private final String title;
	private final String content;
	private final Date registerDate;
	/**
	 * Null when the answer has no finishDate or sends it as null.
	 */
	private final Date finishDate;
	
	public Prayer(long prayerId, long profileId, String title, String content, Date registerDate, Date finishDate) {
		this.prayerId = prayerId;
		this.profileId = profileId;
		this.title = title;
		this.content = content;
		this.registerDate = registerDate;
		this.finishDate = finishDate;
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
	
	public String getContent() {
		return content;
	}
	
	public Date getRegisterDate() {
		return registerDate;
	}
	
	public Date getFinishDate() {
		return finishDate;
	}
}
