/*
 * Multipart body that reports upload progress to a ProgressListener and can be stopped. writeTo
 * first reports the full content length, then wraps the output stream. Each write checks
 * isCancelled and throws UploadCancelledException when it is set; otherwise it writes and reports
 * the running byte count.
 */
package com.mibetec.config;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		listener.total(getContentLength());
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (listener.isCancelled())
					throw new UploadCancelledException();
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				// Single bytes go through the array write so they are counted and can be cancelled
				// too.
				write(new byte[] { (byte) b }, 0, 1);
			}
		});
	}

	public interface ProgressListener {
		void transferred(long num);

		void total(long num);

		void cancel();

		boolean isCancelled();
	}
}
