// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served): sign-in as a plain stand-in.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
	void onSuccess(T result);

	void onError(U error);
}
