// Stand-in for the HTTP helper com.androidnetworking (not served): requests go out through OkHttp 3.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

	public static ANRequest.PostRequestBuilder post(String url) {
		return new ANRequest.PostRequestBuilder(url, "POST");
	}

	public static ANRequest.PostRequestBuilder delete(String url) {
		return new ANRequest.PostRequestBuilder(url, "DELETE");
	}
}
