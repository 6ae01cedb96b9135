/*
 * Extends the library MultiPlayer so that opening the stream and the decode loop report failures
 * to RadioActivity's handler rather than only throwing. play() either opens a connection with the
 * app's radio timeouts or opens a local file, then hands the stream to the inherited play
 * overload. playImpl() runs a BufferReader thread that fills from the stream and a PCMFeed thread
 * that plays the samples. Between them, the calling thread decodes into rotating buffers and
 * resizes the reader's buffer to the measured bitrate. Its finally block always stops all three
 * parts and joins the PCM thread, then tells the callback.
 */
package com.solbetro.luna.radio;

import android.util.Log;

import com.spoledge.aacdecoder.BufferReader;
import com.spoledge.aacdecoder.Decoder;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PCMFeed;
import com.spoledge.aacdecoder.PlayerCallback;
import com.solbetro.luna.MainActivity;
import com.solbetro.luna.RadioActivity;
import com.solbetro.luna.utility.AppData;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MyMultiPlayer extends MultiPlayer {

	public MyMultiPlayer() {
		super();
	}
	public MyMultiPlayer(PlayerCallback playerCallback) {
		super(playerCallback);
	}
	public MyMultiPlayer(PlayerCallback playerCallback, 
							final int audioBufferCapacityMs, final int decodeBufferCapacityMs) {

		super(playerCallback, audioBufferCapacityMs, decodeBufferCapacityMs);
	}

	/**
	 * Shared between the decode loop and the finally block, which stops it whatever way playImpl
	 * ends.
	 */
	private BufferReader reader;
	private PCMFeed pcmfeed = null;
	private Thread pcmfeedThread = null;
	/**
	 * Profiling counters live in fields, so playImpl resets them at the start of each play.
	 */
	private long profMs = 0;
	private long profSamples = 0;
	private long profSampleRate = 0;
	private int profCount = 0;

	@Override
	public void play(String url, int expectedKBitSecRate) throws Exception {

		Log.d("luna", "Override play");
		if (url.indexOf(':') > 0) {

			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			prepareConnection(uc);
			// The same AppData value bounds both connecting and each read, so a stalled stream
			// surfaces as an exception in the catch below.
			uc.setConnectTimeout(AppData.CONN_TIMEOUT_RADIO);
			uc.setReadTimeout(AppData.CONN_TIMEOUT_RADIO);

			try {
	
				uc.connect();
	
				if(uc != null) {
					processHeaders(uc);
			        play(getInputStream(uc), expectedKBitSecRate);
				}

			} catch (Exception e) {
				Log.e("luna", "Override play error: " + e.getMessage());
				// On any connection or header failure the player is stopped and the radio screen
				// gets a failure message, so the exception does not reach the caller.
				stop();
				RadioActivity.getHandler().sendEmptyMessage(AppData.HANDLER_STREAM_FAILED_TO_PREPARE);
			}
		} else {
			play(new FileInputStream(url), expectedKBitSecRate);
		}
	}
	@Override
	protected void playImpl(InputStream is, int expectedKBitSecRate) throws Exception {

		Log.d("luna", "Override playImpl");
        reader = new BufferReader(computeInputBufferSize(expectedKBitSecRate, decodeBufferCapacityMs), is);
        Thread t = new Thread(reader);
        t.setName("Main radio playing thread!");
        t.start();

        profMs = 0;
        profSamples = 0;
        profSampleRate = 0;
        profCount = 0;

        try {

        	Decoder.Info info = null;
        	try {
        		info = decoder.start(reader);
        	} catch (Exception e) {
				Log.e("luna", "Override playImpl error: " + e.getMessage());
				RadioActivity.getHandler().sendEmptyMessage(AppData.HANDLER_STREAM_FAILED_TO_PREPARE);
				// no stream info to play with: the finally block below ends this try
				return;
        	}

			Log.d("luna", "playImpl: samplerate=" + info.getSampleRate() 
				                              + ", channels=" + info.getChannels());

			// Samples per second across all channels, e.g. 44100 Hz stereo gives 88200; the
			// end-of-play rate statistics are measured against this value.
			profSampleRate = (info.getSampleRate() * info.getChannels());
	        if (info.getChannels() > 2) {
	        	throw new RuntimeException("Too many channels detected: " + info.getChannels());
	        }

	        short[] pcm;
	        int pcmIndex = 0;
	        // Three buffers are used in turn, so the next decode writes into a different array
	        // than the one just handed to the feed.
	        short[][] pcmArray = createDecodeBuffers(3, info);
	        pcm = pcmArray[0];

	        this.pcmfeed = createPCMFeed(info);

	   	 	this.pcmfeedThread = new Thread(pcmfeed);
	   	 	this.pcmfeedThread.setName("Radio player PCM thread");
	   	 	this.pcmfeedThread.start();

	        do {

	        	long t1 = System.currentTimeMillis();
	        	info = decoder.decode(pcm, pcm.length);
	        	int samples = info.getRoundSamples();
	        	profMs += (System.currentTimeMillis() - t1);
	        	profSamples += samples;
	        	profCount++;

	        	// Zero decoded samples ends the loop, as does a stop request arriving during the
	        	// decode.
	        	if (samples == 0 || stopped) break;

	            // A false return from feed also ends the loop.
	            if (!pcmfeed.feed(pcm, samples) || stopped) break;

	            int kbs = computeAvgKBitSecRate(info);

	            // Differences of 1 kbit/s or less are ignored. For example, expected 128 and an
	            // average of 96 resizes the reader's capacity for 96, and 96 becomes the new
	            // reference.
	            if (Math.abs(expectedKBitSecRate - kbs) > 1) {
	                reader.setCapacity(computeInputBufferSize(kbs, decodeBufferCapacityMs));
	                expectedKBitSecRate = kbs;
	            }

	            // The index only grows, and % 3 cycles it through 1, 2, 0, 1 and so on.
	            pcm = pcmArray[++pcmIndex % 3];

	        } while (!stopped);
        }
        finally {
	        // Setting stopped first makes any other loop checking the flag end as well.
	        stopped = true;
        	if (this.pcmfeed != null) this.pcmfeed.stop();
	        decoder.stop();
	        reader.stop();

	        int p = 0;
	        if (profCount > 0) Log.i("luna", "playImpl(): average decoding time: "
	                                            +(profMs/profCount)+" ms");

	        if (profMs > 0) {
	            // Percent by which decoding outpaces playback. For example, 882000 samples decoded
	            // in 5000 ms is 176400 per second; against 88200 that gives
	            // (176400-88200)*100/88200 = 100. p stays 0 when no decode time was measured.
	            p = (int)((profSamples * 1000 / profMs - profSampleRate) * 100 /profSampleRate);
	            Log.i("luna", "playImpl(): average rate (samples/sec): audio=" + profSampleRate
	                                            + ", decoding=" + (profSamples * 1000 / profMs) 
	                                            + ", audio/decoding= " + p
	                                            + "% (the higher, the better; negative means that decoding is slower than needed by audio)");
	        }

	        // The join comes before the callback, so playerStopped fires only after the PCM thread
	        // has finished.
	        if (pcmfeedThread != null) pcmfeedThread.join();
	        if (playerCallback != null) playerCallback.playerStopped(p);
        }
	}
	@Override
	public void stop() {
		super.stop();
	}
}
