package com.cyvotix.prayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvotix.prayer.client.activity.AboutActivity;
import com.cyvotix.prayer.client.activity.BaseActivity;
import com.cyvotix.prayer.client.activity.EnvironmentActivity;
import com.cyvotix.prayer.client.activity.FirstStartSettingActivity;
import com.cyvotix.prayer.client.activity.HistoryActivity;
import com.cyvotix.prayer.client.activity.JoinPrayerActivity;
import com.cyvotix.prayer.client.activity.MainActivity;
import com.cyvotix.prayer.client.activity.MessageDetailActivity;
import com.cyvotix.prayer.client.activity.MyPrayerActivity;
import com.cyvotix.prayer.client.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {
	
	private FirstStartSettingActivity fillProfile(String nickName) {
		FirstStartSettingActivity form = follow(Robolectric.buildActivity(StartActivity.class).setup().get());
		type(form, R.id.first_start_setting_nickNameEditText, nickName);
		((RadioButton) form.findViewById(R.id.first_start_setting_female)).setChecked(true);
		type(form, R.id.first_start_setting_ageEditText, "30");
		click(form, R.id.first_start_setting_saveButton);
		return form;
	}
	
	@Test
	public void firstStartRegistersTheProfileAndOpensMain() {
		FirstStartSettingActivity form = fillProfile(" ");
		assertEquals("닉네임을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		
		type(form, R.id.first_start_setting_nickNameEditText, "은혜");
		click(form, R.id.first_start_setting_saveButton);
		assertEquals("은혜 님, 서울지역 여성 30세 맞습니까?", dialogMessage());
		answerDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", text(form, R.id.first_start_setting_nickNameEditText));
		assertEquals("", text(form, R.id.first_start_setting_ageEditText));
		
		type(form, R.id.first_start_setting_nickNameEditText, "은혜");
		type(form, R.id.first_start_setting_ageEditText, "30");
		click(form, R.id.first_start_setting_saveButton);
		yes();
		SharedPreferences preferences = form.getSharedPreferences(BaseActivity.PREFERENCES_NAME, 0);
		assertFalse(preferences.getBoolean("first_login", true));
		assertNotEquals(0, preferences.getLong("profile_id", 0));
		assertNotEquals("", preferences.getString("device_key", ""));
		assertEquals("여성", preferences.getString("gender", ""));
		assertEquals("은혜", preferences.getString("nick_name", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		
		// Another new user asks for the same nickname.
		preferences.edit().clear().commit();
		fillProfile("은혜");
		yes();
		assertEquals("이미 사용중인 닉네임입니다.", dialogMessage());
	}
	
	@Test
	public void profileFormChecksEachFieldInTurn() {
		FirstStartSettingActivity form = Robolectric.buildActivity(FirstStartSettingActivity.class).setup().get();
		String[][] nickNameAgeAndToast = {
				{ "은 혜", "30", "닉네임은 띄어쓰기 없이 한글과 영어만 입력 가능합니다." },
				{ "은", "30", "닉네임은 두글자 이상 입력해 주세요." },
				{ "은혜", "30", "성별을 선택해 주세요." },
				{ "은혜", "007", "올바른 나이를 입력해 주세요." } };
		for (String[] input : nickNameAgeAndToast) {
			type(form, R.id.first_start_setting_nickNameEditText, input[0]);
			type(form, R.id.first_start_setting_ageEditText, input[1]);
			click(form, R.id.first_start_setting_saveButton);
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
			((RadioButton) form.findViewById(R.id.first_start_setting_male)).setChecked(input[2].startsWith("성별"));
		}
	}
	
	@Test
	public void unreachableServerIsToasted() {
		long profileId = register("은혜");
		stopServer();
		main(profileId);
		assertEquals("서버에 연결할 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void registeredStartOpensMain() {
		main(register("은혜")).finish();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
	
	@Test
	public void mainStartsPushAndMarksAnOpenPrayer() {
		long profileId = register("은혜");
		MainActivity main = main(profileId);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), push.getPackage());
		assertEquals(DEVICE_KEY, push.getStringExtra("deviceKey"));
		assertEquals(profileId, push.getLongExtra("profileId", 0));
		assertTrue(push.getBooleanExtra("isSoundOn", false));
		Button myPrayerButton = (Button) main.findViewById(R.id.main_registerButton);
		assertEquals(R.drawable.main_menu1, shadowOf(myPrayerButton.getBackground()).getCreatedFromResId());
		
		openPrayer(profileId, "건강");
		main.onStart();
		assertEquals(R.drawable.main_menu11, shadowOf(myPrayerButton.getBackground()).getCreatedFromResId());
		
		app.getSharedPreferences(BaseActivity.PREFERENCES_NAME, 0).edit().putBoolean("push_flag", false).commit();
		main(profileId);
		assertEquals("com.cyvotix.prayer.client.service.PushService", shadowOf(app).getNextStoppedService().getAction());
	}
	
	@Test
	public void mainButtonsOpenTheirScreens() {
		long profileId = register("은혜");
		MainActivity main = main(profileId);
		int[] buttons = { R.id.main_registerButton, R.id.main_joinButton, R.id.main_historyButton, R.id.main_environmentButton, R.id.main_aboutButton };
		Class<?>[] screens = { MyPrayerActivity.class, JoinPrayerActivity.class, HistoryActivity.class, EnvironmentActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(i < 4 ? DEVICE_KEY : null, next.getStringExtra("deviceKey"));
			assertEquals(i < 4 ? profileId : 0, next.getLongExtra("profileId", 0));
		}
	}
	
	@Test
	public void screensShowTheAdBanner() {
		long profileId = register("은혜");
		MainActivity main = main(profileId);
		int[] adAreas = { R.id.main_adParentView, R.id.my_prayer_adParentView, R.id.join_prayer_adParentView, R.id.history_adParentView };
		int[] buttons = { 0, R.id.main_registerButton, R.id.main_joinButton, R.id.main_historyButton };
		for (int i = 0; i < adAreas.length; i++) {
			LinearLayout adArea = (LinearLayout) (i == 0 ? main : open(main, buttons[i])).findViewById(adAreas[i]);
			assertEquals("광고", ((TextView) adArea.getChildAt(0)).getText().toString());
		}
		Intent messages = new Intent(app, MessageDetailActivity.class).putExtra("deviceKey", DEVICE_KEY).putExtra("profileId", profileId);
		LinearLayout adArea = (LinearLayout) Robolectric.buildActivity(MessageDetailActivity.class, messages).setup().get().findViewById(R.id.message_detail_adParentView);
		assertNotEquals(0, adArea.getChildCount());
	}
}
