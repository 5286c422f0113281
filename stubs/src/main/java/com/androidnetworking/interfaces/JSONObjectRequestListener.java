// Stand-in for the HTTP helper com.androidnetworking (not served): requests go out through OkHttp 3.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
	void onResponse(JSONObject response);

	void onError(ANError anError);
}
