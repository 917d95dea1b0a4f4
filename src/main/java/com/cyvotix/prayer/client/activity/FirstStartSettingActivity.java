/*
 * Collects a first-run profile (nickname, gender, age, region), checks it, and once the user
 * confirms in a dialog, registers it with the server under a key built from device identifiers.
 * onCreate binds the views and fills the region spinner, whose listener keeps the chosen label in
 * a field. onClick checks the form into fields, and the shared onConfirmClick listener reads those
 * fields and posts them to /profile/insert. On success the values are committed through the
 * inherited editor and the main screen starts; onActivityResult closes this screen when that one
 * returns.
 */
package com.cyvotix.prayer.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class FirstStartSettingActivity extends BaseActivity implements View.OnClickListener {
	EditText nickNameEditText;
	RadioButton maleButton;
	RadioButton femaleButton;
	EditText ageEditText;
	Spinner regionSpinner;
	ArrayAdapter<CharSequence> regionAdapter;
	
	/**
	 * Set by onClick and the spinner listener, and read by onConfirmClick when the confirm dialog
	 * is answered.
	 */
	String nickName, gender, age, region;
	int regionIndex;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_start_setting);
        
        nickNameEditText = (EditText) findViewById(R.id.first_start_setting_nickNameEditText);
        
        maleButton = (RadioButton) findViewById(R.id.first_start_setting_male);
        femaleButton = (RadioButton) findViewById(R.id.first_start_setting_female);
        
        ageEditText = (EditText) findViewById(R.id.first_start_setting_ageEditText);
        
        regionSpinner = (Spinner) findViewById(R.id.first_start_setting_regionSpinner);
        regionAdapter = ArrayAdapter.createFromResource(this, R.array.region, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        regionSpinner.setAdapter(regionAdapter);
        
        // Keeps region in step with the spinner, because the confirm message and the posted
        // profile both use the label stored last; onNothingSelected leaves it unchanged.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
            	regionIndex = position;
            	region = (String) regionAdapter.getItem(position);
            }
 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
    }
    
    /**
     * Only the save button is handled. Each failed check shows a toast and breaks out of the
     * switch, so the dialog appears only when nickname, gender and age all pass, checked in that
     * order.
     */
    public void onClick(View v) {
    	switch(v.getId()) {
    		case R.id.first_start_setting_saveButton:
    			nickName = nickNameEditText.getText().toString();
    			// isBlank catches empty and whitespace-only input first. isAlpha accepts any
    			// Unicode letters, so Hangul and Latin both pass, while spaces and digits fail:
    			// "ab1" is rejected, and "A" passes isAlpha but fails the length check.
    			if(StringUtils.isBlank(nickName)) {
    				Toast.makeText(this, "닉네임을 입력해 주세요.", Toast.LENGTH_SHORT).show();
    				break;
    			} else if(!StringUtils.isAlpha(nickName)) {
    				Toast.makeText(this, "닉네임은 띄어쓰기 없이 한글과 영어만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
    				break;
    			} else if(StringUtils.length(nickName) < 2) {
    				Toast.makeText(this, "닉네임은 두글자 이상 입력해 주세요.", Toast.LENGTH_SHORT).show();
    				break;
    			}
    			
    			// Saving is blocked when neither radio is checked; otherwise the male button
    			// decides, and the female label covers the remaining case.
    			if(!maleButton.isChecked() && !femaleButton.isChecked()) {
    				Toast.makeText(this, "성별을 선택해 주세요.", Toast.LENGTH_SHORT).show();
    				break;
    			} else {
    				if(maleButton.isChecked()) {
    					gender = "남성";
    				} else {
    					gender = "여성";
    				}
    			}
    			
    			age = ageEditText.getText().toString();
    			// isNumeric is false for an empty string, and toInt gives 0 for digits beyond an
    			// int; "0", "007", "-3" and such overlong ages are all rejected.
    			if(!StringUtils.isNumeric(age) || NumberUtils.toInt(age) < 1 || StringUtils.startsWith(age, "0")) {
    				Toast.makeText(this, "올바른 나이를 입력해 주세요.", Toast.LENGTH_SHORT).show();
    				break;
    			}
    			
    			// Both buttons share onConfirmClick, which tells them apart by whichButton.
    			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
    			confirmDialog.setTitle("확인")
    			.setMessage(nickName + " 님, " + region + "지역 " + gender + " " + age + "세 맞습니까?")
    			.setPositiveButton("예", onConfirmClick)
    			.setNegativeButton("아니오", onConfirmClick)
    			.show();
    			break;
				default:
					break;
    	}
    }

    DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // Only the positive button posts the profile; the negative branch clears fields and
            // waits for another save.
            if(whichButton == DialogInterface.BUTTON_POSITIVE) {
            	WifiManager wm = (WifiManager)getBaseContext().getSystemService(Context.WIFI_SERVICE); 
            	// Prefixing "" turns a null identifier into the string "null", so the hashCode
            	// calls below never run on null.
            	String macAddress = "" + wm.getConnectionInfo().getMacAddress();
            	
            	TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            	String tmDevice = "" + tm.getDeviceId();
            	String tmSerial = "" + tm.getSimSerialNumber();
            	String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 

                // Device key built from the MAC address, Android id, device id and SIM serial
                UUID deviceUuid = new UUID((macAddress+androidId).hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                // toString gives the standard hyphenated 36-character form; since String hashes
                // are deterministic, the same identifiers always give the same key.
                String deviceKey = deviceUuid.toString();  
            	
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceKey", deviceKey);
                params.put("nickName", nickName);
                params.put("gender", gender);
                params.put("region", region);
                params.put("age", age);
                
                // A null return is treated as no connection to the server.
                String returnValue = httpInvocator.invokeByPost("/profile/insert", params);
                if(returnValue == null) {
                    Toast.makeText(FirstStartSettingActivity.this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
                	if(jsonDecoder.isDecodeError()) {
                		Toast.makeText(FirstStartSettingActivity.this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
                	} else {
                        long profileId = jsonDecoder.getLongData("profileId");
                        // A profile counts as created only when the server reports success and
                        // returns a nonzero profileId; a success with id 0 falls through to the
                        // fail-code checks.
                        if(jsonDecoder.isSuccess() && profileId != 0) {
                            // Setting first_login to false marks setup as done; all values go out
                            // in one commit before the main screen starts.
                            editor.putBoolean("first_login", false);
                        	editor.putString("device_key", deviceKey);
                            editor.putLong("profile_id", profileId);
                            editor.putString("gender", gender);
                            editor.putString("nick_name", nickName);
                        	editor.commit();
                        	
                			Toast.makeText(FirstStartSettingActivity.this, "프로필이 저장되었습니다.", Toast.LENGTH_SHORT).show();
                			
        					Intent intent = new Intent(FirstStartSettingActivity.this, MainActivity.class);
        					// Started for a result so that onActivityResult below runs when it
        					// returns.
        					startActivityForResult(intent, 2001);
                        } else if(jsonDecoder.getFailCode() == 1) {
                        	alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
                        } else {
                    		Toast.makeText(FirstStartSettingActivity.this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
                        }
                	}
                }
            } else {
            	// Only nickname and age are cleared; the gender radios and region spinner keep
            	// their selections.
            	inputClean();
            	Toast.makeText(FirstStartSettingActivity.this, "다시 입력해 주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    public void inputClean() {
    	nickNameEditText.setText("");
    	ageEditText.setText("");
    }
    
    /**
     * Ignores requestCode and resultCode, so whenever the started screen returns, this setup
     * screen closes instead of reappearing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	this.finish();
	}
}
