/*
 * Attaches Basic credentials to a request before the server asks for them. As a request
 * interceptor it reads the target auth state, the credentials provider and the target host from
 * the execution context. When no scheme has been chosen yet and credentials exist for that host
 * and port, it installs a BasicScheme with those credentials.
 */
package com.solsabex.framework.network.executor;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * PreemptiveAuthorizer
 */
class PreemptiveAuthorizer implements HttpRequestInterceptor {
	@Override
	public void process(HttpRequest request, HttpContext ctx) {
		AuthState authState = (AuthState) ctx.getAttribute(ClientContext.TARGET_AUTH_STATE);
		CredentialsProvider credsProvider = (CredentialsProvider) ctx.getAttribute(ClientContext.CREDS_PROVIDER);
		HttpHost target = (HttpHost) ctx.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

		// Requests that already have a scheme chosen are left as they are.
		if (authState.getAuthScheme() == null) {
			AuthScope authScope = new AuthScope(target.getHostName(), target.getPort());
			Credentials creds = credsProvider.getCredentials(authScope);
			if (creds != null) {
				authState.setAuthScheme(new BasicScheme());
				authState.setCredentials(creds);
			}
		}
	}
}
