/*
 * Builds one log line per Logger. The fluent setters store a tag, module, class name, function
 * signature, free text, named arguments and an optional Throwable. print joins them in a fixed
 * order and hands the finished string to FunLog at the chosen level, so FunLog's switch decides
 * whether anything is written.
 */
package com.milavia.sdk.base.log;

import android.util.Log;

import java.util.Locale;

/**
 * 结构化日志: composes one line from module, class, function and arguments, and sends it to
 * {@link FunLog}.
 */
public final class DLog {

	private DLog() { }

	public static Logger logger() {
		return new Logger();
	}

	public static final class Logger {
		private String mTag, mModule, mClazz, mFunc;
		private final StringBuilder mMsg = new StringBuilder();
		private final StringBuilder mArgs = new StringBuilder();
		private Throwable mThrowable;

		private Logger() { }

		public Logger tag(String tag) { mTag = tag; return this; }

		public Logger module(String module) { mModule = module; return this; }

		public Logger clazz(Object clazz) {
			// Accepts a Class or any instance, which is reduced to its class's simple name; null
			// keeps the previous value.
			if (clazz != null) mClazz = (clazz instanceof Class ? (Class<?>) clazz : clazz.getClass()).getSimpleName();
			return this;
		}

		public Logger func(String name, int argCount) {
			// Records only the name and the argument count: func("login", 2) gives "login(2)".
			mFunc = String.format(Locale.US, "%s(%d)", name, argCount);
			return this;
		}

		public Logger msgAppend(Object msg) { mMsg.append(msg); return this; }

		public Logger addArg(String name, Object value) {
			if (mArgs.length() > 0) mArgs.append(", ");
			mArgs.append(name).append('=').append(value);
			return this;
		}

		public Logger exception(Throwable tr) { mThrowable = tr; return this; }

		public void logVerbose() { print(Log.VERBOSE); }

		public void logDebug() { print(Log.DEBUG); }

		public void logWarn() { print(Log.WARN); }

		/**
		 * Example: tag T, module M, clazz Foo, func("bar", 1), text "hi" and addArg("a", 1) give
		 * "[T] [M] Foo.bar(1) hi > a=1". The builders are never cleared, so printing twice from
		 * one Logger repeats the earlier text and arguments.
		 */
		private void print(int priority) {
			StringBuilder line = new StringBuilder();
			if (mTag != null) line.append('[').append(mTag).append("] ");
			if (mModule != null) line.append('[').append(mModule).append("] ");
			if (mClazz != null) line.append(mClazz).append('.');
			if (mFunc != null) line.append(mFunc);
			if (mMsg.length() > 0) line.append(' ').append(mMsg);
			if (mArgs.length() > 0) line.append(" > ").append(mArgs);
			if (mThrowable != null) line.append('\n').append(Log.getStackTraceString(mThrowable));
			// no arguments: FunLog prints the line as it is
			String msg = line.toString();
			switch (priority) {
				case Log.VERBOSE: FunLog.v(msg); break;
				case Log.DEBUG: FunLog.d(msg); break;
				// WARN and any other priority end up here.
				default: FunLog.w(msg); break;
			}
		}
	}
}
