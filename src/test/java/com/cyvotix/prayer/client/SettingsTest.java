package com.cyvotix.prayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvotix.prayer.client.activity.AboutActivity;
import com.cyvotix.prayer.client.activity.BaseActivity;
import com.cyvotix.prayer.client.activity.EnvironmentActivity;
import com.cyvotix.prayer.client.service.PushService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

public class SettingsTest extends AppTestCase {
	
	@Test
	public void settingsStoreAndApplyPushAndSound() {
		long profileId = register("은혜");
		EnvironmentActivity settings = open(main(profileId), R.id.main_environmentButton);
		shadowOf(app).clearStartedServices();
		
		click(settings, R.id.environment_pushCheckBox);
		assertFalse(app.getSharedPreferences(BaseActivity.PREFERENCES_NAME, 0).getBoolean("push_flag", true));
		assertEquals("com.cyvotix.prayer.client.service.PushService", shadowOf(app).getNextStoppedService().getAction());
		
		click(settings, R.id.environment_pushCheckBox);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(DEVICE_KEY, push.getStringExtra("deviceKey"));
		assertEquals(profileId, push.getLongExtra("profileId", 0));
		
		click(settings, R.id.environment_soundCheckBox);
		assertFalse(app.getSharedPreferences(BaseActivity.PREFERENCES_NAME, 0).getBoolean("is_sound_on", true));
		assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("isSoundOn", true));
	}
	
	@Test
	public void aboutShowsTheAppName() {
		AboutActivity about = open(main(register("은혜")), R.id.main_aboutButton);
		assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains(app.getString(R.string.app_name)));
	}
	
	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private ShadowNotificationManager notifications() {
		return shadowOf(notificationManager());
	}
	
	private void waitAndCheck() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PushService.CHECK_INTERVAL_MILLIS));
	}
	
	@Test
	public void pushNotifiesNewJoinsAndMessagesUntilStopped() {
		long openerId = register("은혜");
		long joinerId = register("소망");
		long prayerId = openPrayer(openerId, "건강");
		main(openerId);
		Intent push = shadowOf(app).getNextStartedService();
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		
		joinPrayer(joinerId);
		waitAndCheck();
		assertEquals(1, notifications().size());
		Notification notification = notifications().getAllNotifications().get(0);
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		
		notificationManager().cancelAll();
		waitAndCheck();
		assertEquals(0, notifications().size());
		
		service.withIntent(push.putExtra("isSoundOn", false)).startCommand(0, 2);
		as(joinerId, "/message/write", "prayerId", Long.toString(prayerId), "content", "함께 기도합니다.");
		waitAndCheck();
		assertEquals(0, notifications().getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND);
		
		notificationManager().cancelAll();
		service.destroy();
		as(joinerId, "/message/write", "prayerId", Long.toString(prayerId), "content", "오늘도 기도합니다.");
		waitAndCheck();
		assertEquals(0, notifications().size());
	}
}
