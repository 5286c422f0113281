// Stand-in for the HTTP helper com.androidnetworking (not served): requests go out through OkHttp 3.
// The answer is parsed as JSON and handed to the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ANRequest {

	private static final OkHttpClient CLIENT = new OkHttpClient();
	private final Request request;

	private ANRequest(Request request) {
		this.request = request;
	}

	private interface Parser {
		void deliver(String body) throws Exception;
	}

	private void execute(final Parser parser, final ErrorSink errors) {
		final Handler main = new Handler(Looper.getMainLooper());
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.post(() -> errors.onError(new ANError(0, null, ANConstants.CONNECTION_ERROR, e)));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body() == null ? "" : response.body().string();
				final int code = response.code();
				main.post(() -> {
					if (code < 200 || code >= 300) {
						errors.onError(new ANError(code, body, null, null));
						return;
					}
					try {
						parser.deliver(body);
					} catch (Exception e) {
						errors.onError(new ANError(0, body, ANConstants.PARSE_ERROR, e));
					}
				});
			}
		});
	}

	private interface ErrorSink {
		void onError(ANError error);
	}

	public void getAsJSONObject(final JSONObjectRequestListener listener) {
		execute(body -> listener.onResponse(new JSONObject(body)), listener::onError);
	}

	public void getAsJSONArray(final JSONArrayRequestListener listener) {
		execute(body -> listener.onResponse(new JSONArray(body)), listener::onError);
	}

	public static class PostRequestBuilder {
		private final Request.Builder builder;
		private final String method;
		private RequestBody body = RequestBody.create(null, new byte[0]);

		public PostRequestBuilder(String url, String method) {
			this.builder = new Request.Builder().url(url);
			this.method = method;
		}

		public PostRequestBuilder addJSONObjectBody(JSONObject json) {
			body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
			return this;
		}

		public PostRequestBuilder setPriority(Priority priority) {
			return this;
		}

		public PostRequestBuilder addHeaders(String name, String value) {
			builder.addHeader(name, value);
			return this;
		}

		public PostRequestBuilder setUserAgent(String userAgent) {
			builder.header("User-Agent", userAgent);
			return this;
		}

		public ANRequest build() {
			return new ANRequest(builder.method(method, body).build());
		}
	}
}
