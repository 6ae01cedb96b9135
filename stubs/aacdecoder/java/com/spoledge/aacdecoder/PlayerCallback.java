/*
 * Stand-in for the aacdecoder library's PlayerCallback (no registry serves the library): what a
 * player tells its owner.
 */
package com.spoledge.aacdecoder;

public interface PlayerCallback {

	/** Playing begins: the first audio goes out. */
	void playerStarted();

	/** Audio was fed to the audio track. */
	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	/** Playing ended; perf is how much faster than real time decoding ran, in percent. */
	void playerStopped(int perf);

	void playerException(Throwable t);

	void playerMetadata(String key, String value);
}
