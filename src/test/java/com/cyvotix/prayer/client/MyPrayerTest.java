package com.cyvotix.prayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.cyvotix.prayer.client.activity.MainActivity;
import com.cyvotix.prayer.client.activity.MessageDetailActivity;
import com.cyvotix.prayer.client.activity.MyPrayerActivity;
import com.cyvotix.prayer.client.common.StringComposer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyPrayerTest extends AppTestCase {
	
	private void submit(MyPrayerActivity screen, String title, String content) {
		click(screen, R.id.my_prayer_registerViewButton);
		type(screen, R.id.my_prayer_registerViewTitle, title);
		type(screen, R.id.my_prayer_registerViewContent, content);
		click(screen, R.id.my_prayer_registerPrayerButton);
		yes();
	}
	
	/** The restarted screen after registering a prayer through it. */
	private MyPrayerActivity registered(MyPrayerActivity screen, String title, String content) {
		submit(screen, title, content);
		return follow(screen);
	}
	
	@Test
	public void registerShowsThePrayerOnTheReadPanel() {
		long profileId = register("은혜");
		MyPrayerActivity screen = open(main(profileId), R.id.main_registerButton);
		assertTrue(shown(screen, R.id.my_prayer_noRegisteredPrayerView));
		
		submit(screen, " ", CONTENT);
		assertEquals("제목을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		submit(screen, "건강", "  짧은 내용입니다.                  ");
		assertEquals("내용은 20자 이상 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		
		MyPrayerActivity read = registered(screen, "건강", CONTENT);
		assertEquals("기도제목을 등록하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(read, R.id.my_prayer_readMyPrayerView));
		assertEquals(StringComposer.composeProfile("은혜", "여성", 30, "서울"), text(read, R.id.my_prayer_readViewProfile));
		assertEquals("건강", text(read, R.id.my_prayer_readViewTitle));
		assertEquals(CONTENT, text(read, R.id.my_prayer_readViewContent));
		assertNotEquals("", text(read, R.id.my_prayer_readViewRegisterDate));
		assertEquals("0", text(read, R.id.my_prayer_readViewJoinCount));
		assertEquals("0", text(read, R.id.my_prayer_readViewMessageCount));
		
		// The old screen still shows the register panel: a second prayer is refused.
		click(screen, R.id.my_prayer_registerPrayerButton);
		yes();
		assertEquals("이미 열린 기도제목이 있습니다.", dialogMessage());
	}
	
	@Test
	public void readPanelShowsThePrayerWhenTheProfileCannotBeLoaded() throws Exception {
		long profileId = register("은혜");
		openPrayer(profileId, "건강");
		MainActivity main = main(profileId);
		click(main, R.id.main_registerButton);
		ActivityController<MyPrayerActivity> screen = Robolectric.buildActivity(MyPrayerActivity.class, shadowOf(main).getNextStartedActivity()).create();
		dropCalls(screen.get(), "/profile/select");
		MyPrayerActivity read = screen.start().get();
		assertEquals("서버에 연결할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("건강", text(read, R.id.my_prayer_readViewTitle));
	}
	
	@Test
	public void editSendsTheNewTextAndCancelReturns() {
		long profileId = register("은혜");
		MyPrayerActivity read = registered(open(main(profileId), R.id.main_registerButton), "건강", CONTENT);
		click(read, R.id.my_prayer_editPrayerButton);
		assertEquals("건강", text(read, R.id.my_prayer_editViewTitle));
		assertEquals(CONTENT, text(read, R.id.my_prayer_editViewContent));
		click(read, R.id.my_prayer_editViewCancelButton);
		assertTrue(shown(read, R.id.my_prayer_readMyPrayerView));
		
		click(read, R.id.my_prayer_editPrayerButton);
		type(read, R.id.my_prayer_editViewTitle, "가족");
		click(read, R.id.my_prayer_editViewEditButton);
		yes();
		assertEquals("가족", text(follow(read), R.id.my_prayer_readViewTitle));
		assertEquals("가족", as(profileId, "/prayer/getMyLastOpenedPrayer").getMyPrayer().getTitle());
	}
	
	@Test
	public void finishEndsThePrayer() {
		long profileId = register("은혜");
		MainActivity main = main(profileId);
		MyPrayerActivity read = registered(open(main, R.id.main_registerButton), "건강", CONTENT);
		click(read, R.id.my_prayer_finishPrayerButton);
		yes();
		assertEquals("기도제목을 종료하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(follow(read), R.id.my_prayer_noRegisteredPrayerView));
		main.onStart();
		assertEquals(R.drawable.main_menu1, shadowOf(main.findViewById(R.id.main_registerButton).getBackground()).getCreatedFromResId());
	}
	
	@Test
	public void messagesAreWrittenAndListed() {
		long openerId = register("은혜");
		MyPrayerActivity read = registered(open(main(openerId), R.id.main_registerButton), "건강", CONTENT);
		MessageDetailActivity messages = open(read, R.id.my_prayer_readViewMessageDetailButton);
		assertTrue(shown(messages, R.id.message_detail_noMessageView));
		click(messages, R.id.message_detail_addMessageButton);
		assertEquals("한마디를 입력해 주세요.", dialogMessage());
		
		long joinerId = register("소망");
		long prayerId = joinPrayer(joinerId);
		as(joinerId, "/message/write", "prayerId", Long.toString(prayerId), "content", "함께 기도합니다.");
		
		writeMessage(messages, "감사합니다.");
		assertEquals("", text(messages, R.id.message_detail_messageEditText));
		ListView list = (ListView) messages.findViewById(R.id.message_detail_messageListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("감사합니다.", rowText(list, 1, R.id.message_custom_content));
		assertNotEquals(rowColor(list, 0), rowColor(list, 1));
		
		as(openerId, "/prayer/finish", "prayerId", Long.toString(prayerId));
		writeMessage(messages, "감사합니다.");
		assertEquals("한마디를 남길 수 없습니다.", dialogMessage());
	}
	
	@Test
	public void firstMessageIsKeptWhenTheReloadFails() throws Exception {
		MyPrayerActivity read = registered(open(main(register("은혜")), R.id.main_registerButton), "건강", CONTENT);
		MessageDetailActivity messages = open(read, R.id.my_prayer_readViewMessageDetailButton);
		dropCalls(messages, "/message/getMessageList");
		writeMessage(messages, "감사합니다.");
		assertEquals("", text(messages, R.id.message_detail_messageEditText));
		assertEquals("서버에 연결할 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}
}
