package net.alremex.appgarden.sdk.tools;

import android.util.Log;

/**
 * Debug Log wrapper.
 */
public class Dlog { 

	/** @ignore */
	private static final String TAG = "APPGARDEN";
	
	/** @ignore */
	private static final boolean DEBUG = true;
	/** @ignore */
	private static final boolean INFO = true;
	/** @ignore */
	private static final boolean WARNING = true;
	/** @ignore */
	private static final boolean ERROR = true;
	
	/**
	 * Debug level logs
	 * @param msg Message to log
	 */
	public static void d(String msg) {
		// Every level goes through the single APPGARDEN tag, so filtering logcat by that tag shows
		// all SDK output.
		if (DEBUG) Log.d(TAG, msg);
	}
	
	/**
	 * Debug level logs
	 * @param msg Message to log
	 * @param t Exception
	 */
	public static void d(String msg, Throwable t) {
		// The throwable's stack trace is appended by Log.d; passing null logs only the message.
		if (DEBUG) Log.d(TAG, msg, t);
	}
	
	/**
	 * Info level logs
	 * @param msg Message to log
	 */
	public static void i(String msg) {
		if (INFO) Log.i(TAG, msg);
	}
	
	/**
	 * Info level logs
	 * @param msg Message to log
	 * @param t Exception
	 */
	public static void i(String msg, Throwable t) {
		if (INFO) Log.i(TAG, msg, t);
	}
	
	/**
	 * Warning level logs
	 * @param msg Message to log
	 */
	public static void w(String msg) {
		if (WARNING) Log.w(TAG, msg);
	}
	
	/**
	 * Warning level logs
	 * @param msg Message to log
	 * @param t Exception
	 */
	public static void w(String msg, Throwable t) {
		if (WARNING) Log.w(TAG, msg, t);
	}
	
	/**
	 * Error level logs
	 * @param msg Message to log
	 */
	public static void e(String msg) {
		// ERROR is a compile-time constant, so setting it false lets the compiler drop these calls
		// entirely.
		if (ERROR) Log.e(TAG, msg);
	}
	
	/**
	 * Error level logs
	 * @param msg Message to log
	 * @param t Exception
	 */
	public static void e(String msg, Throwable t) {
		if (ERROR) Log.e(TAG, msg, t);
	}

}
