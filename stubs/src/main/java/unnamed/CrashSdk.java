// Stand-in for the crash-report SDK's entry point; its logger writes to the Android log.
package unnamed;

import android.util.Log;

final class CrashSdk {
	private static final CrashSdk INSTANCE = new CrashSdk();

	private final Logger logger = new Logger();

	private CrashSdk() {
	}

	static CrashSdk getInstance() {
		return INSTANCE;
	}

	Logger getLogger() {
		return logger;
	}

	static final class Logger {
		void e(String tag, String message, Throwable throwable) {
			Log.e(tag, message, throwable);
		}
	}
}
