/*
 * Holds an identifier and token pair. The token getter strips newline characters, but the stored
 * field and toString keep the token exactly as it was set.
 */
package com.mibetec.reply;

public class Authentication {
	private String AuthenticationIdentifier;
	private String AuthenticationToken;

	public Authentication() {
	}

	public Authentication(String identifier, String token) {
		setAuthenticationIdentifier(identifier);
		setAuthenticationToken(token);
	}

	public String getAuthenticationIdentifier() {
		return AuthenticationIdentifier;
	}

	public void setAuthenticationIdentifier(String authenticationIdentifier) {
		AuthenticationIdentifier = authenticationIdentifier;
	}

	/**
	 * Returns null when no token is set. Otherwise it removes every newline, so "ab\ncd" becomes
	 * "abcd".
	 */
	public String getAuthenticationToken() {
		if (AuthenticationToken == null) {
			return null;
		}
		return AuthenticationToken.replaceAll("\n", "");
	}

	public void setAuthenticationToken(String AuthenticationToken) {
		this.AuthenticationToken = AuthenticationToken;
	}

	@Override
	public String toString() {
		return AuthenticationIdentifier + ": " + AuthenticationToken;
	}

}
