package com.Renrivo.android.FTL.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.FTL.FTL_EVENT;

public class HeadsetStateReceiver extends BroadcastReceiver {

	private OnFTLEventListener eventListener;

	public HeadsetStateReceiver(OnFTLEventListener listener) {
		eventListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			eventListener.onEvent(intent.getIntExtra("state", 0) == 1 ? FTL_EVENT.FTL_HEADSET_FOUND
					: FTL_EVENT.FTL_HEADSET_NOT_FOUND);
		}
	}
}
