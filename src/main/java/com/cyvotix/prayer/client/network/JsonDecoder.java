/*
 * Parses the answer once in the constructor and keeps the top object and its data object. Every
 * later getter reads one of these two with opt methods, so absent keys give 0, "" or false instead
 * of throwing. Callers check isDecodeError first, then isSuccess, and only then read data, as
 * PushService and the tests do. The list getters build a new list on each call.
 */
package com.cyvotix.prayer.client.network;

import com.cyvotix.prayer.client.model.History;
import com.cyvotix.prayer.client.model.Message;
import com.cyvotix.prayer.client.model.Prayer;
import com.cyvotix.prayer.client.model.Profile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answer: {"success", "failCode", "message", "data"}. A text that is not such
 * an object is a decode error, and then nothing else is read.
 */
public class JsonDecoder {
	private JSONObject answer;
	private JSONObject data;
	
	public JsonDecoder(String text) {
		try {
			answer = new JSONObject(text);
			// A missing or non-object data becomes an empty object, so data getters on a bare
			// {"success":false} answer return defaults rather than failing.
			data = answer.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
			}
		} catch (JSONException e) {
			// A null answer is the decode-error mark; data stays null as well, so no other getter
			// is meant to run after this.
			answer = null;
		}
	}
	
	public boolean isDecodeError() {
		return answer == null;
	}
	
	public boolean isSuccess() {
		// optBoolean gives false when success is absent, so a parseable answer without it counts
		// as a failure.
		return answer.optBoolean("success");
	}
	
	public int getFailCode() {
		return answer.optInt("failCode");
	}
	
	public String getMessage() {
		return answer.optString("message");
	}
	
	public long getLongData(String key) {
		return data.optLong(key);
	}
	
	public String getStringData(String key) {
		return data.optString(key);
	}
	
	public int getIntegerData(String key) {
		return data.optInt(key);
	}
	
	public Profile getProfile() {
		JSONObject profile = data.optJSONObject("profile");
		return new Profile(profile.optString("nickName"), profile.optString("gender"), profile.optInt("age"), profile.optString("region"));
	}
	
	public Prayer getMyPrayer() {
		return toPrayer(data.optJSONObject("myPrayer"));
	}
	
	public Prayer getJoinPrayer() {
		return toPrayer(data.optJSONObject("joinPrayer"));
	}
	
	public List<History> getHistoryList() {
		List<History> historyList = new ArrayList<History>();
		JSONArray items = data.optJSONArray("historyList");
		// A missing historyList ends the loop at once and yields an empty list, not null.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			historyList.add(new History(item.optLong("prayerId"), item.optLong("profileId"), item.optString("title"),
					toDate(item, "registerDate"), toDate(item, "finishDate"), item.optInt("joinCount"), item.optInt("messageCount")));
		}
		return historyList;
	}
	
	public List<Message> getMessageList() {
		List<Message> messageList = new ArrayList<Message>();
		JSONArray items = data.optJSONArray("messageList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			messageList.add(new Message(item.optLong("profileId"), item.optString("nickName"), item.optString("content"),
					toDate(item, "registerDate")));
		}
		return messageList;
	}
	
	private static Prayer toPrayer(JSONObject prayer) {
		return new Prayer(prayer.optLong("prayerId"), prayer.optLong("profileId"), prayer.optString("title"),
				prayer.optString("content"), toDate(prayer, "registerDate"), toDate(prayer, "finishDate"));
	}
	
	/** Dates come as milliseconds since the epoch; a missing date is null. */
	private static Date toDate(JSONObject object, String key) {
		// isNull is true both for an absent key and for JSON null. E.g. {"finishDate":null} gives
		// null, while {"finishDate":1000} gives one second after the epoch.
		return object.isNull(key) ? null : new Date(object.optLong(key));
	}
}
