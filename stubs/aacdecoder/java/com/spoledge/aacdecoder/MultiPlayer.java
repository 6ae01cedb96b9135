/*
 * Stand-in for the aacdecoder library's MultiPlayer (no registry serves the library): opens an AAC
 * stream and plays it on its own thread; a subclass gives the decoding loop (playImpl) with the
 * parts made here: BufferReader, Decoder, decode buffers and PCMFeed.
 */
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public abstract class MultiPlayer {

	public static final int DEFAULT_AUDIO_BUFFER_CAPACITY_MS = 1500;
	public static final int DEFAULT_DECODE_BUFFER_CAPACITY_MS = 700;
	/** Assumed while a stream's bit rate is not known yet. */
	public static final int DEFAULT_EXPECTED_KBITSEC_RATE = 64;

	protected PlayerCallback playerCallback;
	protected int audioBufferCapacityMs;
	protected int decodeBufferCapacityMs;
	protected Decoder decoder = new Decoder();
	protected volatile boolean stopped;

	public MultiPlayer() {
		this(null);
	}

	public MultiPlayer(PlayerCallback playerCallback) {
		this(playerCallback, DEFAULT_AUDIO_BUFFER_CAPACITY_MS, DEFAULT_DECODE_BUFFER_CAPACITY_MS);
	}

	public MultiPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.playerCallback = playerCallback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
		this.decodeBufferCapacityMs = decodeBufferCapacityMs;
	}

	/**
	 * Plays on a new thread; a failure goes to playerException. A player plays once: stop is final.
	 */
	public void playAsync(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					play(url, -1);
				} catch (Throwable t) {
					if (playerCallback != null) playerCallback.playerException(t);
				}
			}
		}, "MultiPlayer").start();
	}

	/** Opens the stream (prepareConnection, processHeaders, getInputStream) and plays it. */
	public abstract void play(String url, int expectedKBitSecRate) throws Exception;

	/**
	 * Plays the stream to its end or to stop; a failure goes to playerException.
	 */
	protected void play(InputStream is, int expectedKBitSecRate) {
		try {
			playImpl(is, expectedKBitSecRate);
		} catch (Throwable t) {
			if (playerCallback != null) playerCallback.playerException(t);
		}
	}

	protected abstract void playImpl(InputStream is, int expectedKBitSecRate) throws Exception;

	public void stop() {
		stopped = true;
		decoder.stop();
	}

	/** No metadata mixed into the audio: the reader takes every byte as AAC. */
	protected void prepareConnection(URLConnection uc) {
		uc.setRequestProperty("Icy-MetaData", "0");
	}

	/** Hands the station's icy- headers (name, genre, bit rate) to playerMetadata. */
	protected void processHeaders(URLConnection uc) {
		if (playerCallback == null) return;
		for (Map.Entry<String, List<String>> header : uc.getHeaderFields().entrySet()) {
			if (header.getKey() != null && header.getKey().toLowerCase().startsWith("icy-")) {
				playerCallback.playerMetadata(header.getKey(), header.getValue().get(0));
			}
		}
	}

	protected InputStream getInputStream(URLConnection uc) throws Exception {
		return uc.getInputStream();
	}

	/** Bytes for bufferMs of a stream of kbitSec (kbit/s times ms gives bits). */
	protected int computeInputBufferSize(int kbitSec, int bufferMs) {
		if (kbitSec <= 0) kbitSec = DEFAULT_EXPECTED_KBITSEC_RATE;
		return kbitSec * bufferMs / 8;
	}

	/** The stream's bit rate so far: bytes read against the playing time decoded. */
	protected int computeAvgKBitSecRate(Decoder.Info info) {
		long rate = (long) info.getSampleRate() * info.getChannels();
		if (info.samples == 0 || rate == 0) return DEFAULT_EXPECTED_KBITSEC_RATE;
		return (int) (info.bytes * 8 * rate / info.samples / 1000);
	}

	/** Buffers for decodeBufferCapacityMs of audio each, and at least two frames. */
	protected short[][] createDecodeBuffers(int count, Decoder.Info info) {
		int size = Math.max(info.getSampleRate() * info.getChannels() * decodeBufferCapacityMs / 1000,
				2 * 2048 * info.getChannels());
		return new short[count][size];
	}

	protected PCMFeed createPCMFeed(Decoder.Info info) {
		return new PCMFeed(info.getSampleRate(), info.getChannels(), audioBufferCapacityMs, playerCallback);
	}
}
