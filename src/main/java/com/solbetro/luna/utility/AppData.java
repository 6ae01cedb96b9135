/*
 * Holds app-wide constants: enums that pair each name with a fixed int or string, stream and news
 * addresses, storage paths, timing and buffer sizes, and integer message codes used as handler
 * message types. The storage paths are computed once, when the class is first loaded, from the
 * device's external storage directory. Two helpers turn a news category index into its feed URL
 * and its cached file name.
 */
package com.solbetro.luna.utility;

import android.os.Environment;

import java.io.File;

/**
 * Contains general app data.
 */
public class AppData {

	/**
	 * Request codes for startActivityForResult; value() returns the int, so a returning result can
	 * be matched against the code that started it, as DialogHelper does with START_WIFI.
	 */
	public static enum REQUEST_CODE {
		START_WIFI(1001), GET_IMAGE_FROM_INTENT(1002), GET_IMAGE_FROM_GALLERY(
				1003);

		private final int mValue;

		REQUEST_CODE(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}
	}

	/**
	 * Each language carries its short code string, "sr" or "en", which value() returns.
	 */
	public static enum LANGUAGES {
		SERBIAN("sr"), ENGLISH("en");

		private final String mValue;

		LANGUAGES(String value) {
			mValue = value;
		}

		public String value() {
			return mValue;
		}
	}

	/**
	 * Disclaimer states; value() returns the same uppercase text as the constant's name.
	 */
	public static enum DISCLAIMER {
		ACCEPTED("ACCEPTED"), YES("YES"), NO("NO");

		private final String mValue;

		DISCLAIMER(String value) {
			mValue = value;
		}

		public String value() {
			return mValue;
		}
	}

	public static enum EXTRAS {
		STATE("state"), BUFFERING("buffering");

		private final String mValue;

		EXTRAS(String value) {
			mValue = value;
		}

		public String value() {
			return mValue;
		}
	}

	public static enum RADIOS {
		LUNA("Luna"), KISS("Kiss"), MAX("Max");

		private final String mValue;

		RADIOS(String value) {
			mValue = value;
		}

		public String value() {
			return mValue;
		}
	}

	public static final String APP_NAME = "Sample FM";
	public static final String LOG_TAG = "luna";
	public static final String N_CONTENT_TITLE = APP_NAME;
	public static final String N_TICKER_TEXT = "";
	public static final String N_CONTENT_TEXT = "Slušate: ";
	public static final String ACTIVITY_SPLASH = "Splash";
	public static final String ACTIVITY_MAIN = "MainActivity";

	public static final String EXTERNAL_FOLDER_ROOT = "data/luna";
	/**
	 * Evaluated once at class load, so a later change of the storage directory is not reflected.
	 * If the directory path is "/sdcard", EXTERNAL_FOLDER_DATA becomes "/sdcard/data/luna".
	 */
	public static final String PATH_TO_MEDIA = Environment
			.getExternalStorageDirectory().getPath();
	public static final String EXTERNAL_FOLDER_DATA = PATH_TO_MEDIA
			+ File.separator + EXTERNAL_FOLDER_ROOT;
	public static final String CACHE_FOLDER = "cache";

	public static final String RADIO_SMS = "+10000000000";
	public static final String RADIO_MAIL = "marketing@radio.example";
	public static final String RADIO_MAIL_BCC = "bcc@radio.example";

	/**
	 * The position in this array is the news category number, 0 to 3, used by getUrlNews.
	 */
	public static final String[] URL_NEWS = {
			"http://news.example/uzicki-kraj/json.html",
			"http://news.example/srbija/json.html",
			"http://news.example/upomoc/json.html",
			"http://news.example/zabava/json.html" };

	/**
	 * The category must be 0 to 3, because URL_NEWS has four entries; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getUrlNews(int category) {
		return URL_NEWS[category];
	}

	/**
	 * Builds the name by concatenation with no range check: category 2 gives "news2.json".
	 */
	public static String getFileNews(int category) {
		return JSON_NEWS + category + JSON_NEWS_EXT;
	}

	public static final String URL_FACEBOOK = "http://www.facebook.com/example.radio";
	public static final String URL_NEWS_LINK = "http://news.example";
	public static final String URL_NEWS_DETAILS = "?position=";
	public static final String URL_LUNA = "http://stream.example:8060/";
	public static final String URL_KISS = "http://stream.example:8070/";
	public static final String URL_MAX = "http://203.0.113.10:8000/radio";
	public static final String URL_ENCODING = "UTF-8";
	public static final String FEED_ENCODING = "windows-1250";

	public static final String JSON_NEWS = "news";
	public static final String JSON_NEWS_EXT = ".json";

	public static final String DATE_FORMAT_IN = "dd. MM. yyyy";
	public static final String DATE_FORMAT_OUT = "dd. MM. yyyy";
	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	public static final int TIME_ZONE_IN = 1000 * 60 * 60;
	public static final int TIME_ZONE_OUT = 1000 * 60 * 60;

	public static final String SP_VOLUME = "volume";
	public static final int DEFAULT_VOLUME = 5;

	public static final int MP_AUDIO_BUFFER = 700;
	public static final int MP_DECODE_BUFFER = 700;
	/**
	 * Thirty seconds in milliseconds; the radio timeout below is ten seconds, 10,000 ms.
	 */
	public static final int CONN_TIMEOUT = 30 * 1000;
	public static final int CONN_TIMEOUT_RADIO = 10 * 1000;

	/**
	 * Evaluates to 20. FRAGMENTS_TOTAL equals the four entries of URL_NEWS.
	 */
	public static final int NUMBER_OF_NEWS = 5 * 4;
	public static final int FRAGMENTS_TOTAL = 4;

	public static final String MSG_NEWS_ARTICLE_ID = "MSG_NEWS_ARTICLE_ID";

	/**
	 * These are handler message types, not request codes, so sharing 1001 with
	 * REQUEST_CODE.START_WIFI does not collide.
	 */
	public static final int HANDLER_PRELOAD_COMPLETE = 1001;
	public static final int HANDLER_DISCLAIMER_ACCEPTED = 1005;

	public static final int HANDLER_STREAM_PREPARED = 1102;
	public static final int HANDLER_STREAM_FAILED_TO_PREPARE = 1103;
	public static final int HANDLER_RADIO_PLAY_NO_CHECK = 1104;
	public static final int HANDLER_PLAYER_START = 2101;
	public static final int HANDLER_PLAYER_STOP = 2102;
}
