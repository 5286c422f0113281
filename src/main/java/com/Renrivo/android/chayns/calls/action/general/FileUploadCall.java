/*
 * Asks the host to upload a file to serverUrl, limiting selection by a MIME pattern chosen through
 * an index. The host's result is wrapped in a Response and injected into the script callback.
 * Nothing happens when serverUrl is null or blank.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class FileUploadCall extends BaseChaynsCall {
	//region inner classes
	private enum MIME_TYPE {
		/**
		 * Index 0; its value joins two wildcard patterns with a bar.
		 */
		DOCUMENTS("application/*|text/*"),
		AUDIO("audio/*"),
		IMAGE("image/*"),
		VIDEO("video/*");

		private String value;

		MIME_TYPE(String aValue) {
			value = aValue;
		}

		public String getValue() {
			return value;
		}
	}
	//endregion

	//region members
	@JSONRequired
	private String serverUrl;
	/**
	 * Index into MIME_TYPE declaration order: 0 documents, 1 audio, 2 image, 3 video. Reordering
	 * the constants changes what each index means.
	 */
	private int mimeType = -1;
	@JSONRequired
	private String callback;
	//endregion

	//region actions
	@Override
	public void call(final BaseCallsInterface aRequestHandler) {
		if (serverUrl != null && serverUrl.trim().length() > 0) {
			String internalMimeType = "*/*";
			if (mimeType >= 0 && mimeType < MIME_TYPE.values().length) {
				internalMimeType = MIME_TYPE.values()[mimeType].getValue();
			}
			aRequestHandler.getCallInterface().uploadFile(serverUrl, internalMimeType, new Callback<Response>() {
				@Override
				public void callback(Response aResponse) {
					injectJavascript(aRequestHandler, callback, aResponse);
				}
			});
		}
	}
	//endregion

	//region classes
	public static class Response {
		private Object response;

		public Response(Object aResponse) {
			response = aResponse;
		}
	}
	//endregion
}
