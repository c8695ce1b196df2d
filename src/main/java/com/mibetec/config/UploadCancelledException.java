package com.mibetec.config;

import java.io.IOException;

public class UploadCancelledException extends IOException {

	private static final long serialVersionUID = 1L;

}
