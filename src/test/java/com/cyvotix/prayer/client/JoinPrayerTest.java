/*
 * Walks a second profile through the join screen against a prayer opened by the first. It covers
 * an empty allocation, the shortened choice view, then accept, reject, finish and report, each
 * confirmed in a dialog. After a confirmed answer the screen starts a new join screen, which the
 * test builds and checks.
 */
package com.cyvotix.prayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvotix.prayer.client.activity.JoinPrayerActivity;
import com.cyvotix.prayer.client.activity.MessageDetailActivity;
import com.cyvotix.prayer.client.common.StringComposer;
import com.cyvotix.prayer.client.model.History;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The opener opens a prayer; the user joins it. */
public class JoinPrayerTest extends AppTestCase {
	long openerId;
	long userId;
	
	@Before
	public void registerBoth() {
		openerId = register("은혜");
		userId = register("소망");
	}
	
	/** The user's join screen with the opener's prayer allocated. */
	private JoinPrayerActivity allocated() {
		openPrayer(openerId, "건강");
		JoinPrayerActivity screen = open(main(userId), R.id.main_joinButton);
		// This click asks the server to allocate; the opener's prayer is the only candidate.
		click(screen, R.id.join_prayer_joinViewButton);
		return screen;
	}
	
	private JoinPrayerActivity answered(JoinPrayerActivity screen, int buttonId) {
		click(screen, buttonId);
		yes();
		// The confirmed answer starts a new join screen; building it shows what the server now
		// holds.
		return follow(screen);
	}
	
	@Test
	public void allocateShowsTheChoiceWithShortenedContent() {
		JoinPrayerActivity screen = open(main(userId), R.id.main_joinButton);
		assertTrue(shown(screen, R.id.join_prayer_noJoinPrayerView));
		click(screen, R.id.join_prayer_joinViewButton);
		// With no open prayer yet, allocation shows this dialog instead of the choice view.
		assertEquals("지금 참여할 수 있는 기도가 없습니다.", dialogMessage());
		
		openPrayer(openerId, "건강");
		click(screen, R.id.join_prayer_joinViewButton);
		assertTrue(shown(screen, R.id.join_prayer_choiceJoinPrayerView));
		assertEquals("건강", text(screen, R.id.join_prayer_choiceViewTitle));
		// The choice view keeps the first 30 characters of the content and appends a marker line;
		// CONTENT is longer than 30, so it is cut.
		assertEquals(CONTENT.substring(0, 30) + "\n... (중략)", text(screen, R.id.join_prayer_choiceViewContent));
		
		// A second allocation while one is already held is refused.
		click(screen, R.id.join_prayer_joinViewButton);
		assertEquals("이미 참여중인 기도가 있습니다.", dialogMessage());
	}
	
	@Test
	public void acceptShowsThePrayerAndOpensItsMessages() {
		JoinPrayerActivity read = answered(allocated(), R.id.join_prayer_choiceViewAcceptButton);
		assertTrue(shown(read, R.id.join_prayer_readJoinPrayerView));
		assertEquals(StringComposer.composeProfile("은혜", "여성", 30, "서울"), text(read, R.id.join_prayer_readViewProfile));
		assertEquals("건강", text(read, R.id.join_prayer_readViewTitle));
		assertEquals(CONTENT, text(read, R.id.join_prayer_readViewContent));
		// After accepting, the join count is 1, this user, and no messages exist yet.
		assertEquals("1", text(read, R.id.join_prayer_readViewJoinCount));
		assertEquals("0", text(read, R.id.join_prayer_readViewMessageCount));
		
		MessageDetailActivity messages = open(read, R.id.join_prayer_messageButton);
		assertEquals(openerId, messages.getIntent().getLongExtra("openerProfileId", 0));
		// The user's message is the only one, so row 0 carries their nickname.
		writeMessage(messages, "함께 기도합니다.");
		ListView list = (ListView) messages.findViewById(R.id.message_detail_messageListView);
		assertEquals("소망", rowText(list, 0, R.id.message_custom_nickName));
	}
	
	@Test
	public void rejectEndsTheJoinForGood() {
		JoinPrayerActivity none = answered(allocated(), R.id.join_prayer_choiceViewRejectButton);
		assertTrue(shown(none, R.id.join_prayer_noJoinPrayerView));
		click(none, R.id.join_prayer_joinViewButton);
		// The rejected prayer is still open for the opener, yet it is not offered to this user
		// again.
		assertEquals("지금 참여할 수 있는 기도가 없습니다.", dialogMessage());
	}
	
	@Test
	public void finishEndsTheJoinAndKeepsItInHistory() {
		JoinPrayerActivity read = answered(allocated(), R.id.join_prayer_choiceViewAcceptButton);
		assertTrue(shown(answered(read, R.id.join_prayer_readFinishButton), R.id.join_prayer_noJoinPrayerView));
		// Read from the server directly, so this check does not depend on the history screen.
		List<History> joined = as(userId, "/history/getJoinHistoryList").getHistoryList();
		assertEquals("건강", joined.get(0).getTitle());
	}
	
	@Test
	public void reportEndsTheJoinAndIsKeptOnce() {
		JoinPrayerActivity choice = allocated();
		JoinPrayerActivity none = answered(choice, R.id.join_prayer_choiceViewFaultReportButton);
		assertEquals("기도를 신고하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(none, R.id.join_prayer_noJoinPrayerView));
		
		// Reports again through the earlier screen's other report button, and the server refuses
		// the repeat.
		click(choice, R.id.join_prayer_faultReportButton);
		yes();
		assertEquals("이미 신고한 기도입니다.", dialogMessage());
	}
}
