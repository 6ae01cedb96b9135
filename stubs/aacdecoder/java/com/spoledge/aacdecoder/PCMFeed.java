/*
 * Stand-in for the aacdecoder library's PCMFeed (no registry serves the library): plays fed 16-bit
 * PCM through an android.media.AudioTrack on its own thread, starting once the audio buffer holds
 * audioBufferCapacityMs of sound.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PCMFeed implements Runnable {

	private final int sampleRate;
	private final int channels;
	private final int audioBufferCapacityMs;
	private final PlayerCallback playerCallback;
	private final LinkedBlockingQueue<byte[]> buffers = new LinkedBlockingQueue<byte[]>(4);
	private volatile boolean stopped;

	protected PCMFeed(int sampleRate, int channels, int audioBufferCapacityMs, PlayerCallback playerCallback) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
		this.playerCallback = playerCallback;
	}

	/**
	 * Queues n samples for playing; false once the feed is stopped.
	 */
	public boolean feed(short[] samples, int n) throws InterruptedException {
		byte[] data = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			data[2 * i] = (byte) samples[i];
			data[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		while (!stopped && !buffers.offer(data, 100, TimeUnit.MILLISECONDS));
		return !stopped;
	}

	public void run() {
		int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int bufferBytes = Math.max(sampleRate * channels * 2 * audioBufferCapacityMs / 1000,
				AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT));
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
		boolean playing = false;
		long writtenFrames = 0;
		try {
			while (!stopped) {
				byte[] data = buffers.poll(100, TimeUnit.MILLISECONDS);
				if (data == null) continue;
				int written = track.write(data, 0, data.length);
				if (written < 0) throw new IllegalStateException("AudioTrack.write: " + written);
				writtenFrames += written / (2 * channels);
				// nothing has played before play()
				long playedFrames = playing ? track.getPlaybackHeadPosition() : 0;
				int bufferedMs = (int) ((writtenFrames - playedFrames) * 1000 / sampleRate);
				if (!playing && bufferedMs >= audioBufferCapacityMs) {
					track.play();
					playing = true;
					if (playerCallback != null) playerCallback.playerStarted();
				}
				if (playerCallback != null) playerCallback.playerPCMFeedBuffer(playing, bufferedMs, audioBufferCapacityMs);
			}
		} catch (Exception e) {
			stopped = true;
			if (playerCallback != null) playerCallback.playerException(e);
		} finally {
			if (playing) track.stop();
			track.release();
		}
	}

	public void stop() {
		stopped = true;
	}
}
