/*
 * Holds one server reply that may carry authentication, an error, content or a file. Its
 * predicates derive the reply's status only from which of these fields are non-null.
 */
package com.mibetec.reply;

public class ServerReply {

	private Authentication Authentication;
	private Error error;
	private Content Content;
	private File File;

	public boolean errorOccured() {
		return error != null;
	}

	/**
	 * Needs the authentication object, its identifier and its token to all be non-null. The token
	 * is read through the getter that strips newlines.
	 */
	public boolean isAuthenticated() {
		return Authentication != null && Authentication.getAuthenticationIdentifier() != null
				&& Authentication.getAuthenticationToken() != null;
	}

	public boolean isUnauthorized() {
		return errorOccured() && getError().isAuthorizationError();
	}

	public Authentication getAuthentication() {
		return Authentication;
	}

	public void setAuthentication(Authentication authentication) {
		this.Authentication = authentication;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public Content getContent() {
		return Content;
	}

	public void setContent(Content content) {
		this.Content = content;
	}

	public File getFile() {
		return File;
	}

	public void setFile(File file) {
		this.File = file;
	}
}
