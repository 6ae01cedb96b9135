/*
 * Stand-in for the aacdecoder library's Decoder (no registry serves the library): decodes an ADTS
 * AAC stream from a BufferReader to 16-bit PCM, handing each frame to the served pure Java decoder
 * (javasound-aac, net.sourceforge.jaad).
 */
package com.spoledge.aacdecoder;

import net.sourceforge.jaad.SampleBuffer;
import net.sourceforge.jaad.adts.ADTSDemultiplexer;

import java.io.IOException;
import java.io.InputStream;

public class Decoder {

	private BufferReader reader;
	private ADTSDemultiplexer adts;
	private net.sourceforge.jaad.aac.Decoder aac;
	private final SampleBuffer sampleBuffer = new SampleBuffer();
	private boolean frameWaiting;
	private Info info;
	private volatile boolean stopped;

	/**
	 * Reads up to the first frame and decodes it; the format comes from the decoded audio.
	 */
	public Info start(BufferReader reader) throws Exception {
		this.reader = reader;
		if (stopped) reader.stop();
		info = new Info();
		adts = new ADTSDemultiplexer(new ReaderStream());
		aac = net.sourceforge.jaad.aac.Decoder.create(adts.getDecoderInfo());
		sampleBuffer.setBigEndian(false);
		aac.decodeFrame(adts.readNextFrame(), sampleBuffer);
		frameWaiting = true;
		info.sampleRate = sampleBuffer.getSampleRate();
		info.channels = sampleBuffer.getChannels();
		return info;
	}

	/**
	 * Fills samples with whole frames while the next one fits; 0 samples at the end of the stream.
	 */
	public Info decode(short[] samples, int outLen) throws Exception {
		int n = 0;
		int frameSamples = 0;
		while (!stopped) {
			if (!frameWaiting) {
				byte[] frame;
				try {
					frame = adts.readNextFrame();
				} catch (IOException e) {
					break; // end of the stream
				}
				aac.decodeFrame(frame, sampleBuffer);
				frameWaiting = true;
			}
			byte[] pcm = sampleBuffer.getData();
			frameSamples = pcm.length / 2;
			if (n + frameSamples > outLen) break;
			for (int i = 0; i < frameSamples; i++) {
				samples[n + i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			}
			n += frameSamples;
			frameWaiting = false;
		}
		info.roundSamples = n;
		info.samples += n;
		return info;
	}

	public void stop() {
		stopped = true;
		if (reader != null) reader.stop();
	}

	/** The stream as the demultiplexer reads it, counting the bytes for the bit rate. */
	private class ReaderStream extends InputStream {
		private byte[] buffer = new byte[0];
		private int pos;

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			try {
				while (pos == buffer.length) {
					buffer = reader.next();
					pos = 0;
					if (buffer == null) {
						buffer = new byte[0];
						return -1;
					}
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			int n = Math.min(len, buffer.length - pos);
			System.arraycopy(buffer, pos, b, off, n);
			pos += n;
			info.bytes += n;
			return n;
		}
	}

	public static class Info {
		int sampleRate;
		int channels;
		int roundSamples;
		long samples;
		long bytes;

		public int getSampleRate() {
			return sampleRate;
		}

		public int getChannels() {
			return channels;
		}

		/** Samples (of all channels) decoded by the last decode call. */
		public int getRoundSamples() {
			return roundSamples;
		}
	}
}
