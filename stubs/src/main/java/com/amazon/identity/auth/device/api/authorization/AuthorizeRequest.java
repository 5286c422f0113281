// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served): sign-in as a plain stand-in.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

public class AuthorizeRequest {

	final RequestContext context;

	private AuthorizeRequest(RequestContext context) {
		this.context = context;
	}

	public static class Builder {
		private final RequestContext context;

		public Builder(RequestContext context) { this.context = context; }

		public Builder addScope(Scope scope) { return this; }

		public AuthorizeRequest build() { return new AuthorizeRequest(context); }
	}
}
