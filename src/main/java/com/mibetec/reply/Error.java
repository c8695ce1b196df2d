/*
 * Carries a code and message for a failed reply and checks the code against fixed constants, which
 * tells authorization failures and unknown resources apart.
 */
package com.mibetec.reply;

public class Error {
	public static final String AUTHORIZATION_ERROR 		= "auth_expired";
	public static final String UNAUTHORIZED 			= "unauthorized";
	public static final String UNKNOWN_RESOURCE 		= "resource_not_found";

	private String code;
	private String message;

	public Error() {
	}

	public Error(String errorMessage) {
		this.message = errorMessage;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * True when the code equals either authorization constant. A null code yields false, because
	 * equals is called on the constant, not the code.
	 */
	public boolean isAuthorizationError() {
		return AUTHORIZATION_ERROR.equals(getCode()) || UNAUTHORIZED.equals(getCode());
	}

	public boolean isUnknownResourceError() {
		return UNKNOWN_RESOURCE.equals(getCode());
	}

	@Override
	public String toString() {
		return getCode() + ": " + getMessage();
	}

}
