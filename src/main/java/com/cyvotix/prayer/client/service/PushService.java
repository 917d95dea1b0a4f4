/*
 * Runs a self-rescheduling Runnable on a Handler. Each run polls the server for the user's open
 * prayer, compares its counts with those kept from the previous run, and schedules itself again
 * one interval later. onStartCommand refreshes the extras and restarts the loop; onDestroy removes
 * it.
 */
package com.cyvotix.prayer.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.activity.MainActivity;
import com.cyvotix.prayer.client.network.HttpInvocator;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server at a fixed interval for the user's open prayer and posts a notification when
 * its join or message count has grown since the last look.
 */
public class PushService extends Service {
	/**
	 * 60,000 ms, so one poll per minute while the service runs.
	 */
	public static final long CHECK_INTERVAL_MILLIS = 60 * 1000;
	/**
	 * One fixed id, so a new notice replaces an earlier one still shown instead of stacking.
	 */
	static final int NOTIFICATION_ID = 1;
	
	String deviceKey;
	long profileId;
	boolean isSoundOn;
	HttpInvocator httpInvocator;
	
	// -1 until the first look, which only takes the counts.
	int lastJoinCount = -1;
	int lastMessageCount = -1;
	
	Handler handler = new Handler();
	Runnable checkRunnable = new Runnable() {
		public void run() {
			checkMyPrayer();
			// Rescheduled after the check whatever its outcome, so a failed poll only waits for
			// the next round.
			handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * A new start takes the extras again, so a changed sound setting applies from the next
	 * notification on.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		deviceKey = intent.getStringExtra("deviceKey");
		profileId = intent.getLongExtra("profileId", 0);
		isSoundOn = intent.getBooleanExtra("isSoundOn", true);
		httpInvocator = new HttpInvocator(getString(R.string.server_address));
		
		// Removing first leaves exactly one pending run when the service is started again; without
		// it each start would add another polling chain.
		handler.removeCallbacks(checkRunnable);
		handler.post(checkRunnable);
		// If the process is killed, the system restarts the service with the last intent, so
		// onStartCommand gets the extras again.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkRunnable);
		super.onDestroy();
	}
	
	private void checkMyPrayer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		
		String returnValue = httpInvocator.invokeByPost("/prayer/getMyLastOpenedPrayer", params);
		// An unreachable server, a non-200 status, an unparsable answer or a failed answer all
		// skip this round and keep the previous counts.
		if (returnValue == null) {
			return;
		}
		JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
		if (jsonDecoder.isDecodeError() || !jsonDecoder.isSuccess()) {
			return;
		}
		
		int joinCount = jsonDecoder.getIntegerData("joinCount");
		int messageCount = jsonDecoder.getIntegerData("messageCount");
		// Example: the first look sees 1 join and 0 messages and only stores them. The next sees 1
		// and 2, so messages grew and one notice is posted. A later 1 and 2 posts nothing.
		if (lastJoinCount >= 0 && (joinCount > lastJoinCount || messageCount > lastMessageCount)) {
			notifyNews();
		}
		lastJoinCount = joinCount;
		lastMessageCount = messageCount;
	}
	
	private void notifyNews() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("내 기도에 새 소식이 있습니다.")
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
				.setAutoCancel(true);
		// With sound off, the notice is still posted, only without the default sound.
		if (isSoundOn) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}
}
