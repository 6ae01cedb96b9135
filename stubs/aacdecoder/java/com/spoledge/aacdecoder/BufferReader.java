/*
 * Stand-in for the aacdecoder library's BufferReader (no registry serves the library): reads the
 * stream on its own thread, a buffer of the current capacity at a time, a few buffers ahead.
 */
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BufferReader implements Runnable {

	private static final byte[] END = new byte[0];

	private final InputStream is;
	private final LinkedBlockingQueue<byte[]> buffers = new LinkedBlockingQueue<byte[]>(3);
	private volatile int capacity;
	private volatile boolean stopped;

	public BufferReader(int capacity, InputStream is) {
		this.capacity = capacity;
		this.is = is;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void run() {
		try {
			while (!stopped) {
				byte[] buffer = new byte[capacity];
				int n = 0;
				int r = 0;
				while (n < buffer.length && (r = is.read(buffer, n, buffer.length - n)) != -1) n += r;
				if (n > 0) {
					byte[] data = new byte[n];
					System.arraycopy(buffer, 0, data, 0, n);
					while (!stopped && !buffers.offer(data, 100, TimeUnit.MILLISECONDS));
				}
				if (r == -1) break;
			}
		} catch (Exception e) {
			// a closed or broken stream ends the reading like its end does
		} finally {
			buffers.clear();
			buffers.offer(END);
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** The next buffer read, or null at the end of the stream or after stop. */
	byte[] next() throws InterruptedException {
		byte[] data = stopped ? END : buffers.take();
		if (data == END) {
			buffers.offer(END);
			return null;
		}
		return data;
	}

	public void stop() {
		stopped = true;
		buffers.offer(END);
	}
}
