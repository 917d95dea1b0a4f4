/*
 * Shows the user's current open prayer, or a prompt to create one, and handles registering,
 * editing and finishing it. Five sibling views act as modes, and each mode switch sets all of them
 * so that only the chosen one shows. onStart loads the profile before the prayer because
 * setPrayerView reads the profile field that the first request fills. prayerId is set by
 * setPrayerView and is later sent by finishPrayer and editPrayer and passed to
 * MessageDetailActivity. Each successful register, edit or finish relaunches this activity with
 * FLAG_ACTIVITY_CLEAR_TOP, so the new instance loads everything again.
 */
package com.cyvotix.prayer.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.common.StringComposer;
import com.cyvotix.prayer.client.model.Prayer;
import com.cyvotix.prayer.client.model.Profile;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyPrayerActivity extends BaseActivity {
	
	String deviceKey;
	long profileId;
	
	/**
	 * Stays 0 until setPrayerView loads a prayer; finish, edit and the message screen use whatever
	 * value it holds at that moment.
	 */
	long prayerId;
	
	View noRegisteredPrayerView;
	View registerPrayerView;
	View readMyPrayerView;
	View editPrayerView;
	
	Button editPrayerButton;
	
	/**
	 * Filled by getMyProfile and left null if that request fails.
	 */
	Profile profile;
	
	// UI ------------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_prayer);
		
		adParentView = (LinearLayout) findViewById(R.id.my_prayer_adParentView);
		startAd();
		
		Intent intent = getIntent();

		deviceKey = intent.getStringExtra("deviceKey");
		// A missing extra defaults to 0 and is sent to the server as "0".
		profileId = intent.getLongExtra("profileId", 0);
		
		noRegisteredPrayerView = findViewById(R.id.my_prayer_noRegisteredPrayerView);
		registerPrayerView = findViewById(R.id.my_prayer_registerPrayerView);
		readMyPrayerView = findViewById(R.id.my_prayer_readMyPrayerView);
		editPrayerView = findViewById(R.id.my_prayer_editPrayerView);
		
		editPrayerButton = (Button) findViewById(R.id.my_prayer_editPrayerButton);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The profile must be loaded first because setPrayerView, which getMyLastOpenedPrayer
		// reaches, reads it. Running both here also refreshes the screen each time the activity
		// becomes visible again, e.g. after returning from MessageDetailActivity.
		getMyProfile();
		getMyLastOpenedPrayer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Dispatches by view id. Buttons that change data only open a confirmation dialog and leave
	 * the request to the listeners below, while the other buttons only switch modes or open the
	 * message screen.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.my_prayer_registerViewButton:
			setRegisterPrayerView();
			break;
			
		case R.id.my_prayer_registerPrayerButton:	// 기도제목 등록하기 버튼
			new AlertDialog.Builder(this).setTitle("확인").setMessage("기도제목을 등록하시겠습니까?").setPositiveButton("예", onRegisterClick).setNegativeButton("아니오", onRegisterClick).show();
			break;
			
		// The braces give the intent variable its own scope inside the switch.
		case R.id.my_prayer_readViewMessageDetailButton: {
			Intent messageDetailIntent = new Intent(this, MessageDetailActivity.class);
			messageDetailIntent.putExtra("deviceKey", deviceKey);
			messageDetailIntent.putExtra("profileId", profileId);
			messageDetailIntent.putExtra("prayerId", prayerId);
			// The owner's own profileId is sent as openerProfileId, so on the message screen the
			// viewer and the opener are the same profile.
			messageDetailIntent.putExtra("openerProfileId", profileId);
			
			startActivity(messageDetailIntent);
			break;
		}
		
		case R.id.my_prayer_finishPrayerButton:
			new AlertDialog.Builder(this).setTitle("확인").setMessage("정말로 종료하시겠습니까?").setPositiveButton("예", onFinishClick).setNegativeButton("아니오", onFinishClick).show();
			break;
			
		case R.id.my_prayer_editPrayerButton:
			setEditPrayerView();
			break;
			
		case R.id.my_prayer_editViewEditButton:
			new AlertDialog.Builder(this).setTitle("확인").setMessage("기도제목을 수정하시겠습니까?").setPositiveButton("예", onEditClick).setNegativeButton("아니오", onEditClick).show();
			break;
			
		// Cancel returns to read mode without a reload, because the read view still holds the
		// unchanged text. Anything typed in the edit form is overwritten the next time
		// setEditPrayerView copies from the read view.
		case R.id.my_prayer_editViewCancelButton:
			noRegisteredPrayerView.setVisibility(View.GONE);
			registerPrayerView.setVisibility(View.GONE);
			readMyPrayerView.setVisibility(View.VISIBLE);
			editPrayerButton.setVisibility(View.VISIBLE);
			editPrayerView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Only BUTTON_POSITIVE runs the request, and the same pattern holds in onEditClick and
	 * onRegisterClick; the negative case just lets the dialog close.
	 */
	DialogInterface.OnClickListener onFinishClick = new DialogInterface.OnClickListener() {  
        @Override
		public void onClick(DialogInterface dialog, int which) {  
            switch (which){  
            case DialogInterface.BUTTON_POSITIVE:
            	finishPrayer();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }  
        }  
    };
    
    DialogInterface.OnClickListener onEditClick = new DialogInterface.OnClickListener() {  
        @Override
		public void onClick(DialogInterface dialog, int which) {  
            switch (which){  
            case DialogInterface.BUTTON_POSITIVE:
				editPrayer();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }  
        }  
    };
	
	DialogInterface.OnClickListener onRegisterClick = new DialogInterface.OnClickListener() {  
        @Override
		public void onClick(DialogInterface dialog, int which) {  
            switch (which){  
            case DialogInterface.BUTTON_POSITIVE:
        		registerPrayer();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }  
        }  
    };  
    
	/**
	 * The register form is the only visible mode; the edit button is hidden as well, since there
	 * is no prayer to edit.
	 */
	private void setRegisterPrayerView() {
		noRegisteredPrayerView.setVisibility(View.GONE);
		registerPrayerView.setVisibility(View.VISIBLE);
		readMyPrayerView.setVisibility(View.GONE);
		editPrayerButton.setVisibility(View.GONE);
		editPrayerView.setVisibility(View.GONE);
	}
	
	/**
	 * Switches to read mode and fills it from the decoded prayer. It also stores prayerId, so
	 * later finish, edit and message-screen actions refer to this prayer.
	 */
	private void setPrayerView(Prayer prayer, int joinCount, int messageCount) {
		noRegisteredPrayerView.setVisibility(View.GONE);
		registerPrayerView.setVisibility(View.GONE);
		readMyPrayerView.setVisibility(View.VISIBLE);
		editPrayerButton.setVisibility(View.VISIBLE);
		editPrayerView.setVisibility(View.GONE);
		
		prayerId = prayer.getPrayerId();
		
		// profile stays null when getMyProfile failed; its toast has told so and the line stays empty.
		if (profile != null) {
			String profileString = StringComposer.composeProfile(profile.getNickName(), profile.getGender(), profile.getAge(), profile.getRegion());
			setTextViewText(R.id.my_prayer_readViewProfile, profileString);
		}
		setTextViewText(R.id.my_prayer_readViewTitle, prayer.getTitle());
		// The pattern gives month, day, the AM/PM marker and 12-hour time with unpadded numbers,
		// e.g. 14:07 on March 5 prints as 3월5일, then the device locale's PM marker, then 2시7분.
		SimpleDateFormat simpleFormat = new SimpleDateFormat("M월d일 aa h시m분");
		setTextViewText(R.id.my_prayer_readViewRegisterDate, simpleFormat.format(prayer.getRegisterDate()));
		if (prayer.getFinishDate() != null) {
			simpleFormat.format(prayer.getFinishDate());
		}
		setTextViewText(R.id.my_prayer_readViewContent, prayer.getContent());
		setTextViewText(R.id.my_prayer_readViewJoinCount, Integer.toString(joinCount));
		setTextViewText(R.id.my_prayer_readViewMessageCount, Integer.toString(messageCount));
	}
	
	/**
	 * Copies the title and content from the read view rather than from a stored Prayer, so the
	 * edit form starts with whatever read mode is showing.
	 */
	private void setEditPrayerView() {
		noRegisteredPrayerView.setVisibility(View.GONE);
		registerPrayerView.setVisibility(View.GONE);
		readMyPrayerView.setVisibility(View.GONE);
		editPrayerButton.setVisibility(View.GONE);
		editPrayerView.setVisibility(View.VISIBLE);
		
		String title = getTextViewText(R.id.my_prayer_readViewTitle);
		String content = getTextViewText(R.id.my_prayer_readViewContent);
		
		setEditTextText(R.id.my_prayer_editViewTitle, title);
		setEditTextText(R.id.my_prayer_editViewContent, content);
	}
	
	// Action --------------------------------------------------------------------------------------------

	private void getMyProfile() {

		// Failures only show a toast, and profile keeps its previous value, which is null on a
		// fresh instance.
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		
		String returnValue = httpInvocator.invokeByPost("/profile/select", params);
		
		if (returnValue == null) {
			Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
			
			if (jsonDecoder.isDecodeError()) {
				Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else if (jsonDecoder.isSuccess()) {
				profile = jsonDecoder.getProfile();
			}
			else {
				Toast.makeText(this, "내 프로필 조회 오류", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void getMyLastOpenedPrayer() {

		// There are three outcomes: success shows read mode, fail code 200 shows the no-prayer
		// prompt, and any other failure only shows a toast and leaves the views as the layout set
		// them.
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		
		String returnValue = httpInvocator.invokeByPost("/prayer/getMyLastOpenedPrayer", params);
		
		if (returnValue == null) {
			Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
			
			if (jsonDecoder.isDecodeError()) {
				Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else if (jsonDecoder.isSuccess()) {
				// The join and message counts come in the same reply as the prayer, and the read
				// view shows them as plain integers.
				Prayer prayer = jsonDecoder.getMyPrayer();
				int joinCount = jsonDecoder.getIntegerData("joinCount");
				int messageCount = jsonDecoder.getIntegerData("messageCount");
				
				setPrayerView(prayer, joinCount, messageCount);
			}
			else {
				if (jsonDecoder.getFailCode() == 200) {		// 200: 현재 내가 개설한 열린 기도제목 없음
					// This is the same visibility set as setRegisterPrayerView, except that the
					// prompt is shown instead of the form.
					noRegisteredPrayerView.setVisibility(View.VISIBLE);
					registerPrayerView.setVisibility(View.GONE);
					readMyPrayerView.setVisibility(View.GONE);
					editPrayerButton.setVisibility(View.GONE);
					editPrayerView.setVisibility(View.GONE);
				}
				else {
					Toast.makeText(this, "내 기도 조회 오류", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void registerPrayer() {
		// Checks run before any request: the title and content must not be blank, and the trimmed
		// content must have at least 20 characters. For example, 25 characters of which 10 are
		// surrounding spaces trims to 15 and is refused.
		String title = getEditTextText(R.id.my_prayer_registerViewTitle);
		String content = getEditTextText(R.id.my_prayer_registerViewContent);
		
		if (StringUtils.isBlank(title)) {
			Toast.makeText(this, "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtils.isBlank(content)) {
			Toast.makeText(this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtils.length(StringUtils.trim(content)) < 20) {	// trim - white space
			Toast.makeText(this, "내용은 20자 이상 입력해 주세요.", Toast.LENGTH_SHORT).show();
		}
		else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceKey", deviceKey);
			params.put("profileId", Long.toString(profileId));
			// The untrimmed text is sent; trimming is used only for the length check.
			params.put("title", title);
			params.put("content", content);

			String returnValue = httpInvocator.invokeByPost("/prayer/register", params);
			
			if (returnValue == null) {
				Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else {
				JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
				
				if (jsonDecoder.isDecodeError()) {
					Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
				}
				else if (jsonDecoder.isSuccess()) {
					Toast.makeText(this, "기도제목을 등록하였습니다.", Toast.LENGTH_SHORT).show();
					
					// restart activity
					{
						// With CLEAR_TOP, this instance and any activities above it are finished,
						// and a new instance reads these two extras and loads the newly registered
						// prayer in onStart.
						Intent intent = new Intent(this, MyPrayerActivity.class);
						intent.putExtra("deviceKey", deviceKey);
						intent.putExtra("profileId", profileId);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				else {
					// Only fail code 1 shows the server's own message in an alert; every other
					// code gets a generic toast.
					if (jsonDecoder.getFailCode() == 1) {
						alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
					}
					else {
						Toast.makeText(this, "기도제목 등록 오류", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private void finishPrayer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		// Sends the prayerId stored by setPrayerView; the finish button sits in read mode, which
		// is reached through that method.
		params.put("prayerId", Long.toString(prayerId));

		String returnValue = httpInvocator.invokeByPost("/prayer/finish", params);
		
		if (returnValue == null) {
			Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
			
			if (jsonDecoder.isDecodeError()) {
				Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else if (jsonDecoder.isSuccess()) {
				Toast.makeText(this, "기도제목을 종료하였습니다.", Toast.LENGTH_SHORT).show();

				// restart activity
				{
					// Relaunching brings back the no-prayer prompt if the server now reports fail
					// code 200 for this profile.
					Intent intent = new Intent(this, MyPrayerActivity.class);
					intent.putExtra("deviceKey", deviceKey);
					intent.putExtra("profileId", profileId);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			else {
				// Fail code 201 shows the server's message in an alert; other codes get a generic
				// toast.
				if (jsonDecoder.getFailCode() == 201) {
					alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
				}
				else {
					Toast.makeText(this, "기도제목 종료 오류", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void editPrayer() {
		// Applies the same checks as registerPrayer, but to the edit fields.
		String title = getEditTextText(R.id.my_prayer_editViewTitle);
		String content = getEditTextText(R.id.my_prayer_editViewContent);
		
		if (StringUtils.isBlank(title)) {
			Toast.makeText(this, "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtils.isBlank(content)) {
			Toast.makeText(this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtils.length(StringUtils.trim(content)) < 20) {	// trim - white space
			Toast.makeText(this, "내용은 20자 이상 입력해 주세요.", Toast.LENGTH_SHORT).show();
		}
		else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceKey", deviceKey);
			params.put("profileId", Long.toString(profileId));
			// prayerId tells the server which prayer to update, unlike registration, which sends
			// none.
			params.put("prayerId", Long.toString(prayerId));
			params.put("title", title);
			params.put("content", content);

			String returnValue = httpInvocator.invokeByPost("/prayer/edit", params);
			
			if (returnValue == null) {
				Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else {
				JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
				
				if (jsonDecoder.isDecodeError()) {
					Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
				}
				else if (jsonDecoder.isSuccess()) {
					Toast.makeText(this, "기도제목을 수정하였습니다.", Toast.LENGTH_SHORT).show();

					// restart activity
					{
						Intent intent = new Intent(this, MyPrayerActivity.class);
						intent.putExtra("deviceKey", deviceKey);
						intent.putExtra("profileId", profileId);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				else {
					// Unlike register and finish, every failure code here ends in the same toast,
					// with no alert carrying a server message.
					Toast.makeText(this, "기도제목 수정 오류", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
