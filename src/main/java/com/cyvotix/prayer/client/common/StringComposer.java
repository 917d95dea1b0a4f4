/*
 * Formats a profile into one display line, used alike by screens and tests.
 */
package com.cyvotix.prayer.client.common;

/**
 * Builds the texts that several screens show alike.
 */
public class StringComposer {
	/**
	 * The one-line profile on the read panels, e.g. "기도하는사람 (서울, 여성, 30세)".
	 */
	public static String composeProfile(String nickName, String gender, int age, String region) {
		// Region comes before gender: ("은혜", "여성", 30, "서울") gives "은혜 (서울, 여성, 30세)".
		return nickName + " (" + region + ", " + gender + ", " + age + "세)";
	}
}
