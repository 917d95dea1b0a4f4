/*
 * Immutable value built by JsonDecoder.getMessageList. The message rows compare profileId with the
 * opener's and viewer's ids to pick a background, and show the other fields as they are.
 */
package com.cyvotix.prayer.client.model;

import java.util.Date;

/**
 * A message left on a prayer; profileId and nickName are its writer's.
 */
public class Message {
	private final long profileId;
	private final String nickName;
	private final String content;
	private final Date registerDate;
	
	public Message(long profileId, String nickName, String content, Date registerDate) {
		this.profileId = profileId;
		this.nickName = nickName;
		this.content = content;
		this.registerDate = registerDate;
	}
	
	public long getProfileId() {
		return profileId;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public String getContent() {
		return content;
	}
	
	public Date getRegisterDate() {
		return registerDate;
	}
}
