package com.Renrivo.android.chayns.calls.action.base;

import android.os.Looper;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;

public abstract class BaseChaynsCall {

	/**
	 * By implementing this method your own calls can access the chaynsJavascriptInterface through the
	 * parameter.
	 * 
	 * @param _requestHandler
	 */
	public abstract void call(final BaseCallsInterface _requestHandler);

	private Object addJSONParam;

	/**
	 * This inject javascript void returns.
	 * @param _requestHandler
	 * @param _value
	 */
	protected void injectJavascript(final BaseCallsInterface _requestHandler, final String _value) {
		_requestHandler.getWebView().post(new Runnable() {
			@Override
			public void run() {
				_requestHandler.getWebView().loadUrl(_value);
			}
		});
	}

	/**
	 * This inject function returns objects to js
	 * @param _requestHandler
	 * @param _callback
	 * @param returnValue
	 */
	protected void injectJavascript(final BaseCallsInterface _requestHandler, final String _callback, Object returnValue) {
		if (_callback != null) {
			final ChaynsCallReturn jsonObject = new ChaynsCallReturn(addJSONParam, returnValue);
			_requestHandler.getWebView().post(new Runnable() {
				@Override
				public void run() {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						_requestHandler.getWebView()
								.loadUrl("javascript:" + _callback + "(" + _requestHandler.getJSONString(jsonObject) + ")");
					}
				}
			});
		}
	}

	public static class ChaynsCallReturn {

		private Object addJSONParam;
		private Object retVal;

		public ChaynsCallReturn(Object addJSONParam, Object retVal) {
			this.addJSONParam = addJSONParam;
			this.retVal = retVal;
		}
	}
}
