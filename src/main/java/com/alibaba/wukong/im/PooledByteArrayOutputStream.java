/*
 * A ByteArrayOutputStream whose internal buffer is borrowed from ByteArrayPool and given back on
 * close or finalize. Writes first grow the buffer through the pool instead of the parent's own
 * allocation.
 */
package com.alibaba.wukong.im;

import com.alibaba.doraemon.utils.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
	public PooledByteArrayOutputStream() {
		this(256);
	}

	public PooledByteArrayOutputStream(int size) {
		// Requests at least 256 bytes, so asking for 100 takes a 256-byte buffer from the pool.
		buf = ByteArrayPool.getBuf(Math.max(size, 256));
	}

	public void close() throws IOException {
		// buf is null after this, so no write may follow close.
		ByteArrayPool.returnBuf(buf);
		buf = null;
		super.close();
	}

	@Override
	protected void finalize() {
		ByteArrayPool.returnBuf(buf);
	}

	private void ensureCapacity(int minCapacity) {
		// minCapacity is the number of bytes about to be added, not a total. With count 500, a
		// 100-byte write into a 512-byte buffer needs 600 and requests 1200.
		if (count + minCapacity > buf.length) {
			int newCapacity = (count + minCapacity) * 2; // increase by 100%
			byte[] newBuf = ByteArrayPool.getBuf(newCapacity);
			// Only the count bytes written so far are copied before the old buffer goes back to
			// the pool.
			System.arraycopy(buf, 0, newBuf, 0, count);
			ByteArrayPool.returnBuf(buf);
			buf = newBuf;
		}
	}

	public synchronized void write(byte[] b, int off, int len) {
		ensureCapacity(len);
		super.write(b, off, len);
	}

	public synchronized void write(int b) {
		ensureCapacity(1);
		super.write(b);
	}
}
