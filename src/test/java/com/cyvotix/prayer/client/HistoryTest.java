/*
 * Checks the history screen against the stub server. The own list shows prayers newest first, with
 * an empty finish date for an open one. The joined tab lists joined prayers with their counts and
 * opens their messages. Tab buttons are checked by the drawable resource each background was
 * created from.
 */
package com.cyvotix.prayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.cyvotix.prayer.client.activity.HistoryActivity;
import com.cyvotix.prayer.client.activity.MessageDetailActivity;

import org.junit.Test;

public class HistoryTest extends AppTestCase {
	
	private int background(HistoryActivity screen, int id) {
		// Compares resource ids rather than drawn pixels.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}
	
	@Test
	public void myHistoryListsOwnPrayersNewestFirst() {
		long profileId = register("은혜");
		HistoryActivity empty = open(main(profileId), R.id.main_historyButton);
		assertTrue(shown(empty, R.id.history_noHistoryView));
		
		// Finishing the first prayer before opening the second gives one closed and one open
		// prayer; the open, newer one must come first.
		as(profileId, "/prayer/finish", "prayerId", Long.toString(openPrayer(profileId, "건강")));
		openPrayer(profileId, "가족");
		HistoryActivity screen = open(main(profileId), R.id.main_historyButton);
		ListView list = (ListView) screen.findViewById(R.id.history_listView);
		assertEquals("가족", rowText(list, 0, R.id.history_custom_title));
		assertEquals("", rowText(list, 0, R.id.history_custom_finishDate));
		assertEquals("건강", rowText(list, 1, R.id.history_custom_title));
		// The formatted date depends on the clock, so only that it is not empty is checked.
		assertTrue(rowText(list, 1, R.id.history_custom_finishDate).length() > 0);
		assertEquals(R.drawable.button_myprayerl, background(screen, R.id.history_myHistoryButton));
		assertEquals(R.drawable.button_participatedprayd, background(screen, R.id.history_joinHistoryButton));
	}
	
	@Test
	public void joinedHistoryOpensEachPrayersMessages() {
		long openerId = register("은혜");
		long userId = register("소망");
		long prayerId = openPrayer(openerId, "건강");
		joinPrayer(userId);
		as(openerId, "/message/write", "prayerId", Long.toString(prayerId), "content", "감사합니다.");
		
		HistoryActivity screen = open(main(userId), R.id.main_historyButton);
		// The joiner has opened nothing, so the default own tab shows the empty view.
		assertTrue(shown(screen, R.id.history_noHistoryView));
		click(screen, R.id.history_joinHistoryButton);
		assertEquals(R.drawable.button_myprayerd, background(screen, R.id.history_myHistoryButton));
		assertEquals(R.drawable.button_participatedprayl, background(screen, R.id.history_joinHistoryButton));
		ListView list = (ListView) screen.findViewById(R.id.history_listView);
		assertEquals("건강", rowText(list, 0, R.id.history_custom_title));
		// One join by the user and one message by the opener fill the counts string.
		assertEquals("참여 1명 · 한마디 1개", rowText(list, 0, R.id.history_custom_counts));
		
		// The row is built fresh and clicked directly; follow then builds the message screen it
		// started.
		list.getAdapter().getView(0, null, list).performClick();
		MessageDetailActivity messages = follow(screen);
		assertEquals(openerId, messages.getIntent().getLongExtra("openerProfileId", 0));
		ListView messageList = (ListView) messages.findViewById(R.id.message_detail_messageListView);
		assertEquals("감사합니다.", rowText(messageList, 0, R.id.message_custom_content));
	}
}
