/*
 * Behaves as a plain WebActivity: onCreate only delegates, and onActivityResult logs entry before
 * passing the result up unchanged.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;

public class ExclusiveActivity extends WebActivity {
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.enter();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
