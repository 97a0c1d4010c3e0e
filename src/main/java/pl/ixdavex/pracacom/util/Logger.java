package pl.ixdavex.pracacom.util;

import pl.ixdavex.pracacom.BuildConfig;

/**
 * Debug logging for the whole app; nothing is written when BuildConfig.DEBUG is false.
 */
public class Logger {

	private static Logger instance;

	private Logger() {
	}

	/**
	 * synchronized, so concurrent first calls still create one instance.
	 */
	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	/**
	 * A null message is logged as "null".
	 */
	public void Log(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}
}
