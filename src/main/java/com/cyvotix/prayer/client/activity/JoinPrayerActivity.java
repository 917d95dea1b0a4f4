/*
 * Drives the screen for joining someone else's prayer. On each onStart it posts deviceKey and
 * profileId to the server and, from the reply, shows one of three panels: nothing allocated, a
 * pending choice, or the full prayer being read. A button click does one of three things: it asks
 * for a new allocation, opens the message details, or raises a confirmation dialog whose listener
 * posts accept, reject, finish or fault report for the current prayer. Those requests depend on
 * the prayer field, which only getAllocatedPrayerWithStatus fills. After a successful change the
 * activity relaunches itself with CLEAR_TOP so that the status is fetched again.
 */
package com.cyvotix.prayer.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.common.StringComposer;
import com.cyvotix.prayer.client.model.Prayer;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class JoinPrayerActivity extends BaseActivity {
	/**
	 * The three panels are used one at a time: each set...View method makes one VISIBLE and sets
	 * the other two to GONE.
	 */
	View noJoinPrayerView;
	View choiceJoinPrayerView;
	View readJoinPrayerView;
	
	/**
	 * Identity is read from the launching intent in onCreate and sent with every request;
	 * profileId falls back to 0 when the extra is absent.
	 */
	String deviceKey;
	long profileId;
	/**
	 * Only a successful getAllocatedPrayerWithStatus fills this, together with the writer profile
	 * and counters below. It stays null until then, yet the accept, reject, finish, report and
	 * message actions all read its id.
	 */
	Prayer prayer;
	String writerNickName;
	String writerGender;
	int writerAge;
	String writerRegion;
	int joinCount;
	int messageCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.join_prayer);
        adParentView = (LinearLayout) findViewById(R.id.join_prayer_adParentView);
        startAd();
        
        Intent intent = this.getIntent();
        deviceKey = intent.getStringExtra("deviceKey");
        profileId = intent.getLongExtra("profileId", 0L);
        
        noJoinPrayerView = findViewById(R.id.join_prayer_noJoinPrayerView);
        choiceJoinPrayerView = findViewById(R.id.join_prayer_choiceJoinPrayerView);
        readJoinPrayerView = findViewById(R.id.join_prayer_readJoinPrayerView);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on each start, including returns from MessageDetailActivity and the self-relaunches
		// after accept, reject, finish or report, so the shown panel is refreshed from the server
		// each time.
		getAllocatedPrayerWithStatus();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Dispatches the layout's buttons by view id. The join button posts at once, while accept,
	 * reject, finish and both report buttons only open a confirmation dialog whose listener
	 * performs the request. The two report buttons share one dialog text and one listener.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
        case R.id.join_prayer_joinViewButton:
        	allocateNewPrayer();
        	
        	break;
        case R.id.join_prayer_choiceViewAcceptButton:
        	// Both dialog buttons get the same listener, which acts only on BUTTON_POSITIVE, so
        	// the negative choice just closes the dialog.
        	new AlertDialog.Builder(this).setTitle("확인").setMessage("참여하시겠습니까?").setPositiveButton("예", onAcceptClick).setNegativeButton("아니오", onAcceptClick).show();
        	break;
        case R.id.join_prayer_choiceViewRejectButton:
        	new AlertDialog.Builder(this).setTitle("확인").setMessage("정말로 거절하시겠습니까?").setPositiveButton("예", onRejectClick).setNegativeButton("아니오", onRejectClick).show();
        	break;
        case R.id.join_prayer_choiceViewFaultReportButton:
        	new AlertDialog.Builder(this).setTitle("확인").setMessage("신고하시겠습니까?").setPositiveButton("예", onFaultReportClick).setNegativeButton("아니오", onFaultReportClick).show();
        	break;
        case R.id.join_prayer_faultReportButton:
        	new AlertDialog.Builder(this).setTitle("확인").setMessage("신고하시겠습니까?").setPositiveButton("예", onFaultReportClick).setNegativeButton("아니오", onFaultReportClick).show();
        	break;
        case R.id.join_prayer_readFinishButton:
        	new AlertDialog.Builder(this).setTitle("확인").setMessage("정말로 종료하시겠습니까?").setPositiveButton("예", onFinishClick).setNegativeButton("아니오", onFinishClick).show();
        	break;
        case R.id.join_prayer_messageButton:
        	// Passes the prayer's id and its owner's profile id as openerProfileId, alongside the
        	// viewer's own identity.
        	Intent intent = new Intent(this, MessageDetailActivity.class);
        	intent.putExtra("deviceKey", deviceKey);
        	intent.putExtra("profileId", profileId);
        	intent.putExtra("prayerId", prayer.getPrayerId());
        	intent.putExtra("openerProfileId", prayer.getProfileId());
        	this.startActivity(intent);
        	
        	break;
		default:
        	break;
        }
	}
	
	private void setNoJoinPrayerView() {
		noJoinPrayerView.setVisibility(View.VISIBLE);
		choiceJoinPrayerView.setVisibility(View.GONE);
		readJoinPrayerView.setVisibility(View.GONE);
	}
	
	private void setChoiceJoinPrayerView() {
		String title = prayer.getTitle();
		String content = prayer.getContent();
		
		// The preview trims content longer than 30 characters: a 45-character text shows its first
		// 30 characters, then a newline and the elision marker, while 30 or fewer are shown whole.
		// StringUtils.length counts null as 0, so null content is not trimmed.
		if (StringUtils.length(content) > 30) {
			content = StringUtils.substring(content, 0, 30);
			content += "\n... (중략)";
		}
		
		setTextViewText(R.id.join_prayer_choiceViewTitle, title);
		setTextViewText(R.id.join_prayer_choiceViewContent, content);
		
		noJoinPrayerView.setVisibility(View.GONE);
		choiceJoinPrayerView.setVisibility(View.VISIBLE);
		readJoinPrayerView.setVisibility(View.GONE);
	}
	
	private void setReadJoinPrayerView() {
		// The full view shows the writer profile built from the fields stored by
		// getAllocatedPrayerWithStatus, the untrimmed title and content, and the join and message
		// counters.
		String profileString = StringComposer.composeProfile(writerNickName, writerGender, writerAge, writerRegion);
		setTextViewText(R.id.join_prayer_readViewProfile, profileString);
		setTextViewText(R.id.join_prayer_readViewTitle, prayer.getTitle());
		setTextViewText(R.id.join_prayer_readViewContent, prayer.getContent());
		
		// The pattern gives month, day, AM/PM marker, 12-hour hour and minute, formatted in the
		// device's default locale.
		SimpleDateFormat simpleFormat = new SimpleDateFormat("M월d일 aa h시m분");
		setTextViewText(R.id.join_prayer_readViewRegisterDate, simpleFormat.format(prayer.getRegisterDate()));
		
		if (prayer.getFinishDate() != null) {
			simpleFormat.format(prayer.getFinishDate());
		}

		setTextViewText(R.id.join_prayer_readViewJoinCount, String.valueOf(joinCount));
		setTextViewText(R.id.join_prayer_readViewMessageCount, String.valueOf(messageCount));
		
		noJoinPrayerView.setVisibility(View.GONE);
		choiceJoinPrayerView.setVisibility(View.GONE);
		readJoinPrayerView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Asks the server to assign a new prayer to this user. On success it re-queries the status,
	 * which then picks the panel. Fail codes 303 and 300 show the server's own message through
	 * alertBuilder, and any other failure shows a generic toast.
	 */
	private void allocateNewPrayer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		
		// Every request in this class treats a null reply as no connection; otherwise JsonDecoder
		// tells a decode error, a success and a fail code apart, in that order.
		String returnValue = httpInvocator.invokeByPost("/join/allocateNewPrayer", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
		
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		getAllocatedPrayerWithStatus();
        	} else if (jsonDecoder.getFailCode() == 303) {
        		alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
        	} else if (jsonDecoder.getFailCode() == 300) {
        		alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
        	} else {
        		Toast.makeText(this, "기도 참여 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Fetches the allocated prayer with its writer's profile and counters and stores them in
	 * fields. Status 0 shows the choice panel, any other status shows the read panel, and fail
	 * code 301 shows the no-prayer panel. Other failures leave the panels as they were and show a
	 * toast.
	 */
	private void getAllocatedPrayerWithStatus() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		
		String returnValue = httpInvocator.invokeByPost("/join/getAllocatedPrayerWithStatus", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
		
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		// All fields are stored before either view method runs, because both read prayer
        		// and setReadJoinPrayerView also reads the writer and counter fields.
        		prayer = jsonDecoder.getJoinPrayer();
        		writerNickName = jsonDecoder.getStringData("nickName");
        		writerGender = jsonDecoder.getStringData("gender");
        		writerAge = jsonDecoder.getIntegerData("age");
        		writerRegion = jsonDecoder.getStringData("region");
        		joinCount = jsonDecoder.getIntegerData("joinCount");
        		messageCount = jsonDecoder.getIntegerData("messageCount");
        		
        		int status = jsonDecoder.getIntegerData("status");
        		
        		if (status == 0) {
        			setChoiceJoinPrayerView();
        		} else {
        			setReadJoinPrayerView();
        		}
        	} else if (jsonDecoder.getFailCode() == 301) {
        		setNoJoinPrayerView();
        	} else {
        		Toast.makeText(this, "참여중인 기도 조회 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Posts acceptance of the prayer currently held. This requires prayer to be non-null, which is
	 * the case only after a successful status fetch.
	 */
	private void acceptJoinPrayer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		params.put("prayerId", Long.toString(prayer.getPrayerId()));
		
		String returnValue = httpInvocator.invokeByPost("/join/accept", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
		
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		// Restarts this activity with the same identity extras and
        		// FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing instance
        		// in the task. The new start runs onStart, which fetches the changed status.
        		Intent intent = new Intent(JoinPrayerActivity.this, JoinPrayerActivity.class);
				intent.putExtra("deviceKey", deviceKey);
				intent.putExtra("profileId", profileId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				JoinPrayerActivity.this.startActivity(intent);
        	} else {
        		Toast.makeText(this, "기도 참여 수락 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Follows the same request and relaunch flow as acceptJoinPrayer but posts to the reject
	 * endpoint; no fail code gets special handling.
	 */
	private void rejectJoinPrayer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		params.put("prayerId", Long.toString(prayer.getPrayerId()));
		
		String returnValue = httpInvocator.invokeByPost("/join/reject", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
		
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		Intent intent = new Intent(JoinPrayerActivity.this, JoinPrayerActivity.class);
				intent.putExtra("deviceKey", deviceKey);
				intent.putExtra("profileId", profileId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				JoinPrayerActivity.this.startActivity(intent);
        	} else {
        		Toast.makeText(this, "기도 참여 거절 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Ends the user's participation. Unlike accept and reject, fail code 302 shows the server's
	 * message in a dialog instead of the generic toast.
	 */
	private void finishJoinPrayer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		params.put("prayerId", Long.toString(prayer.getPrayerId()));
		
		String returnValue = httpInvocator.invokeByPost("/join/finish", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
		
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		Intent intent = new Intent(JoinPrayerActivity.this, JoinPrayerActivity.class);
				intent.putExtra("deviceKey", deviceKey);
				intent.putExtra("profileId", profileId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				JoinPrayerActivity.this.startActivity(intent);
        	} else if (jsonDecoder.getFailCode() == 302) {
        		alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
        	} else {
        		Toast.makeText(this, "기도 참여 종료 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Reports the current prayer. On success a toast confirms the report before the relaunch, and
	 * fail codes 400, 401 and 1 show the server's message in a dialog.
	 */
	private void faultReport() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		params.put("prayerId", Long.toString(prayer.getPrayerId()));
		
		String returnValue = httpInvocator.invokeByPost("/fault/reportFaultPrayer", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
		
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		Toast.makeText(this, "기도를 신고하였습니다.", Toast.LENGTH_SHORT).show();
        		
        		Intent intent = new Intent(JoinPrayerActivity.this, JoinPrayerActivity.class);
				intent.putExtra("deviceKey", deviceKey);
				intent.putExtra("profileId", profileId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				JoinPrayerActivity.this.startActivity(intent);
        	} else if (jsonDecoder.getFailCode() == 400 || jsonDecoder.getFailCode() == 401 || jsonDecoder.getFailCode() == 1) {
        		alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
        	} else {
        		Toast.makeText(this, "기도 신고 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Both dialog buttons share this listener, and only the positive button triggers the request.
	 * The three listeners below follow the same pattern for reject, finish and fault report.
	 */
	DialogInterface.OnClickListener onAcceptClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				acceptJoinPrayer();
			}
		}
	};
	
	DialogInterface.OnClickListener onRejectClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				rejectJoinPrayer();
			}
		}
	};
	
	DialogInterface.OnClickListener onFinishClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				finishJoinPrayer();
			}
		}
	};
	
	DialogInterface.OnClickListener onFaultReportClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				faultReport();
			}
		}
	};
}
