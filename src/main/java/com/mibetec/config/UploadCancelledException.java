/*
 * Signals an upload stopped by cancellation, catchable as an IOException.
 */
package com.mibetec.config;

import java.io.InterruptedIOException;

public class UploadCancelledException extends InterruptedIOException {

	private static final long serialVersionUID = 1L;

}
