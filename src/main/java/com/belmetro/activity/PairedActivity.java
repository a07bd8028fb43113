package com.belmetro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.healthtracker.R;

/**
 * Opened from the "friend request accepted" notification: shows the new friend's nickname and
 * account (extras nickName, friendAccount put by PushReceiver).
 */
public class PairedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paired_layout);
		((TextView) findViewById(R.id.friend_name)).setText(getIntent().getStringExtra("nickName"));
		((TextView) findViewById(R.id.friend_account)).setText(getIntent().getStringExtra("friendAccount"));
	}
}
