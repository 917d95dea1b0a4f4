/*
 * Immutable value read from the answer's profile object; its four fields are what
 * StringComposer.composeProfile puts on one line.
 */
package com.cyvotix.prayer.client.model;

/**
 * A user's profile as the server gives it.
 */
public class Profile {
	private final String nickName;
	private final String gender;
	/**
	 * 0 when the answer omits age.
	 */
	private final int age;
	private final String region;
	
	public Profile(String nickName, String gender, int age, String region) {
		this.nickName = nickName;
		this.gender = gender;
		this.age = age;
		this.region = region;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public String getGender() {
		return gender;
	}
	
	public int getAge() {
		return age;
	}
	
	public String getRegion() {
		return region;
	}
}
