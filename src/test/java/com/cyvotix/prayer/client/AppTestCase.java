/*
 * Base for Robolectric tests that drive the real screens against a stub PrayerServer, started
 * before and stopped after each test. Helpers set up server state through the app's own invocator
 * and decoder. Others open screens as the app would, click and confirm while idling the main
 * looper, and read texts and row colors back. Each test gets a fresh server, so ids come only from
 * that test's calls.
 */
package com.cyvotix.prayer.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.prayer.client.activity.BaseActivity;
import com.cyvotix.prayer.client.activity.MainActivity;
import com.cyvotix.prayer.client.network.HttpInvocator;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.PrayerServer;

/**
 * Runs the app against a fresh stub server on the port that the app's server address names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String DEVICE_KEY = "test-device";
	protected static final String CONTENT = "오늘도 함께 기도해 주시면 감사하겠습니다. 건강을 위해.";
	
	protected Application app;
	private PrayerServer server;
	
	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Only the port is taken from the parsed address; an address with no explicit port would
		// give -1 here.
		server = PrayerServer.start(URI.create(app.getString(R.string.server_address)).getPort());
	}
	
	@After
	public void stopServer() {
		server.stop();
	}
	
	/** A call to the server as the given profile, through the app's own invocator and decoder. */
	protected JsonDecoder as(long profileId, String path, String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", DEVICE_KEY);
		params.put("profileId", Long.toString(profileId));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JsonDecoder(new HttpInvocator(app.getString(R.string.server_address)).invokeByPost(path, params));
	}
	
	protected long register(String nickName) {
		// Registers with profile id 0, as a user not yet registered, and returns the profileId
		// from the answer's data.
		return as(0, "/profile/insert", "nickName", nickName, "gender", "여성", "region", "서울", "age", "30").getLongData("profileId");
	}
	
	/** Opens a prayer for the profile through the server and returns its id. */
	protected long openPrayer(long profileId, String title) {
		as(profileId, "/prayer/register", "title", title, "content", CONTENT);
		// The id is read back with a second call rather than taken from the register answer.
		return as(profileId, "/prayer/getMyLastOpenedPrayer").getMyPrayer().getPrayerId();
	}
	
	/** Has the profile take and accept the prayer that the server allocates, and returns its id. */
	protected long joinPrayer(long profileId) {
		// The order matters: the prayer id is known only after the allocation is read back, and
		// accept needs it.
		as(profileId, "/join/allocateNewPrayer");
		long prayerId = as(profileId, "/join/getAllocatedPrayerWithStatus").getJoinPrayer().getPrayerId();
		as(profileId, "/join/accept", "prayerId", Long.toString(prayerId));
		return prayerId;
	}
	
	/** The home screen of a registered user, as the start opens it. */
	protected MainActivity main(long profileId) {
		// Sets first_login to false, which StartActivity checks, and stores the device key and
		// profile id, all committed before the activity is built.
		app.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("first_login", false).putString("device_key", DEVICE_KEY).putLong("profile_id", profileId).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	/** Has the screen's calls to the path find no server, as when the connection drops. */
	protected void dropCalls(BaseActivity screen, final String path) throws Exception {
		// The field is declared on BaseActivity, so this works for any screen. The replacement
		// returns null for the one path, which the app treats like an unreachable server, and
		// calls the real server for every other path.
		Field invocator = BaseActivity.class.getDeclaredField("httpInvocator");
		invocator.setAccessible(true);
		invocator.set(screen, new HttpInvocator(app.getString(R.string.server_address)) {
			@Override
			public String invokeByPost(String calledPath, Map<String, String> params) {
				return calledPath.equals(path) ? null : super.invokeByPost(calledPath, params);
			}
		});
	}
	
	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted to the main looper, such as recorded starts and shown
		// dialogs, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Clicks the button and runs the screen that it starts. */
	protected <T extends Activity> T open(Activity from, int buttonId) {
		click(from, buttonId);
		return follow(from);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from) {
		// Pops the next started intent, loads its target class and builds that activity with the
		// same intent and extras; setup runs it through to resumed.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
	
	protected void answerDialog(int whichButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	protected void yes() {
		answerDialog(AlertDialog.BUTTON_POSITIVE);
	}
	
	protected String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
	
	protected void writeMessage(Activity messages, String content) {
		type(messages, R.id.message_detail_messageEditText, content);
		click(messages, R.id.message_detail_addMessageButton);
		yes();
	}
	
	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
	
	protected String rowText(ListView list, int position, int id) {
		// No recycled row is passed, so each call builds a fresh row for the item now at that
		// position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
	
	protected int rowColor(ListView list, int position) {
		// Works because setBackgroundResource with a color resource gives a ColorDrawable.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}
	
	protected boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
