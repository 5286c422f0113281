/*
 * Reacts to connectivity broadcasts in two ways. When the audio stream is playing, it forwards the
 * broadcast to AudioStreamService so the service can act on the change. It also posts an
 * OnNetworkChangeEvent on the EventBus carrying the current network type and whether the network
 * is connected. No network is reported either when the broadcast says there is no connectivity or
 * when no current NetworkInfo can be obtained. Only the event-posting part is inside the try
 * block, so a failure while forwarding to the service is not caught there.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.helpers.NetworkUtils.NETWORK_TYPE;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;

public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver
{


    public NetworkStateChangedBroadcastReceiver()
    {
        Logger.enter();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.enter();
        // StreamStoppen/Starten
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            if(SlitteApp.isPlayStream())
            {
                // The intent is copied so the service receives the same action and extras, now
                // addressed to its own class.
                Intent playIntent = new Intent(intent);
                playIntent.setClass(context, AudioStreamService.class);
                context.startService(playIntent);

            }
        }

		try {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				// When the broadcast itself reports no connectivity, NO_NETWORK is posted without
				// querying the system.
				if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY) &&
					intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
				{
					EventBus.getInstance().post(new OnNetworkChangeEvent(new ChaynsNetworkFactory.RegisterNetworkListenerResponse(NETWORK_TYPE.NO_NETWORK, false)));
				} else
				{

					// Otherwise the type and connected state come from the current network info; a
					// null result is reported the same way as no network.
					NetworkInfo info = NetworkUtils.getNetworkInfo(context);
					if (info != null)
					{
						EventBus.getInstance().post(new OnNetworkChangeEvent(new ChaynsNetworkFactory.RegisterNetworkListenerResponse(NetworkUtils.getType(info.getType(), info.getSubtype()), info.isConnected())));
					} else
					{
						EventBus.getInstance().post(new OnNetworkChangeEvent(new ChaynsNetworkFactory.RegisterNetworkListenerResponse(NETWORK_TYPE.NO_NETWORK, false)));
					}
				}
			}
		} catch (Exception e)
		{
			Log.d("Exception", "Exception", e);
		}

    }
}
