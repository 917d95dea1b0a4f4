/*
 * Gives each screen, once in onCreate, four shared objects: the private preferences file with one
 * shared editor, an invocator aimed at the server_address string, and an alert builder bound to
 * the screen. Subclasses must call super.onCreate before touching any of them. Small helpers read
 * and write the text of a view found by id.
 */
package com.cyvotix.prayer.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.network.HttpInvocator;

import stub.ad.AdView;

/**
 * Base of every screen: the app's one preferences file, the server connection, a dialog builder
 * for error messages and the ad area.
 */
public class BaseActivity extends Activity {
	public static final String PREFERENCES_NAME = "prayer";
	
	SharedPreferences sharedPreferences;
	/**
	 * One editor for the screen's whole life; puts reach the file only when a subclass calls
	 * commit.
	 */
	SharedPreferences.Editor editor;
	HttpInvocator httpInvocator;
	AlertDialog.Builder alertBuilder;
	LinearLayout adParentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		editor = sharedPreferences.edit();
		httpInvocator = new HttpInvocator(getString(R.string.server_address));
		alertBuilder = new AlertDialog.Builder(this);
	}
	
	// UI ------------------------------------------------------------------------------------------------
	
	/**
	 * Puts the ad banner into adParentView, which the screen sets after setContentView.
	 */
	public void startAd() {
		// adParentView is null until the subclass assigns it, so this must run after that
		// assignment.
		adParentView.addView(new AdView(this));
	}
	
	/**
	 * The cast holds only if the id names a TextView in the current content view.
	 */
	public void setTextViewText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
	
	public String getTextViewText(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}
	
	public void setEditTextText(int id, String text) {
		((EditText) findViewById(id)).setText(text);
	}
	
	public String getEditTextText(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
