/*
 * Wraps an input stream and reports the running count of bytes read, with a fixed expected total,
 * to an optional progress listener after each successful read. Every other stream operation is
 * passed straight to the wrapped stream.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.IProgress;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {

	private InputStream m_parent = null;
	private IProgress m_progress = null;
	/**
	 * Expected total, passed to each callback unchanged; it is never compared with the count, so
	 * reads past it still report.
	 */
	private long m_lTotal = 0;
	private long m_lTotalRead = 0;

	ProgressInputStream(final IProgress progress, final InputStream parent,
			final long lTotal) {
		m_parent = parent;
		m_lTotal = lTotal;
		m_progress = progress;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		final int iRead = m_parent.read(buffer);
		// End of stream (-1) is not counted and triggers no callback.
		if (-1 != iRead) {
			m_lTotalRead += iRead;
			if (m_progress != null) {
				m_progress.progress(m_lTotalRead, m_lTotal);
			}
		}
		return iRead;
	}

	@Override
	public int read() throws IOException {
		final int iRead = m_parent.read();
		if (-1 != iRead) {
			m_lTotalRead++;
			if (m_progress != null) {
				m_progress.progress(m_lTotalRead, m_lTotal);
			}
		}
		return iRead;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		final int iRead = m_parent.read(buffer, byteOffset, byteCount);
		if (-1 != iRead) {
			m_lTotalRead += iRead;
			if (m_progress != null) {
				m_progress.progress(m_lTotalRead, m_lTotal);
			}
		}
		return iRead;
	}

	@Override
	public int available() throws IOException {
		return m_parent.available();
	}

	@Override
	public void close() throws IOException {
		m_parent.close();
	}

	@Override
	public void mark(int readlimit) {
		m_parent.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return m_parent.markSupported();
	}

	@Override
	public void reset() throws IOException {
		m_parent.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Skipped bytes are not added to the count, and reset does not roll it back.
		return m_parent.skip(byteCount);
	}

}
