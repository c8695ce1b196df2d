/*
 * A checked exception that carries a reply Error, readable through its getter. The exception's own
 * message stays unset.
 */
package com.mibetec.reply.exceptions;

public class ReplyErrorException extends Exception {

	private static final long serialVersionUID = 1L;
	private com.mibetec.reply.Error error;

	public ReplyErrorException(com.mibetec.reply.Error e) {
		this.error = e;
	}

	public com.mibetec.reply.Error getError() {
		return error;
	}

}
