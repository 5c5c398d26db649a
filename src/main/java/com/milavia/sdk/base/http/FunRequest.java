/*
 * An immutable description of one HTTP call, created through its nested Builder. A new builder
 * starts as a GET with a 10000 ms timeout, no body, no backup URLs, no retries and toUIThread off.
 * build copies the header map into an unmodifiable one, so later builder changes do not alter
 * requests already built. newBuilder works the other way: it seeds a fresh builder from an
 * existing request, so a variant such as the same call to another URL can be built while the
 * original stays unchanged.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request, built with {@link Builder} and sent with
 * {@link com.milavia.sdk.base.http.helper.FunHttpHelper#send}.
 */
public class FunRequest {

	private static final String GET = "GET";
	private static final String POST = "POST";

	private final String mUrl;
	private final String mMethod;
	private final Map<String, String> mHeaders;
	private final FunRequestBody mBody;
	private final int mTimeout;
	private final String[] mBackupUrls;
	private final boolean mToUIThread;
	private final int mRetryCount;
	private final long mRetryIntervalMs;
	private final IFunResponseInterceptor mResponseInterceptor;

	private FunRequest(Builder b) {
		mUrl = b.url;
		mMethod = b.method;
		// Copies the headers so the builder can keep being changed or reused without affecting
		// this request; the copy keeps insertion order.
		mHeaders = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
		mBody = b.body;
		mTimeout = b.timeout;
		mBackupUrls = b.backupUrls;
		mToUIThread = b.toUIThread;
		mRetryCount = b.retryCount;
		mRetryIntervalMs = b.retryIntervalMs;
		mResponseInterceptor = b.responseInterceptor;
	}

	public String url() { return mUrl; }

	public String method() { return mMethod; }

	public Map<String, String> headers() { return mHeaders; }

	/** Null for GET. */
	public FunRequestBody body() { return mBody; }

	/** Connect and read timeout, ms. */
	public int timeout() { return mTimeout; }

	/** Alternative complete URLs, tried in order on a network failure; never null. */
	public String[] backupUrls() { return mBackupUrls; }

	public boolean isToUIThread() { return mToUIThread; }

	public int retryCount() { return mRetryCount; }

	public long retryIntervalMs() { return mRetryIntervalMs; }

	public IFunResponseInterceptor responseInterceptor() { return mResponseInterceptor; }

	/** A builder preloaded with this request, e.g. to send it to another URL. */
	public Builder newBuilder() {
		Builder b = new Builder();
		b.url = mUrl;
		b.method = mMethod;
		// Copies into the new builder's own mutable map, so addHeader on it never touches this
		// request's unmodifiable map.
		b.headers.putAll(mHeaders);
		b.body = mBody;
		b.timeout = mTimeout;
		b.backupUrls = mBackupUrls;
		b.toUIThread = mToUIThread;
		b.retryCount = mRetryCount;
		b.retryIntervalMs = mRetryIntervalMs;
		b.responseInterceptor = mResponseInterceptor;
		return b;
	}

	@Override
	public String toString() {
		return "FunRequest{" + mMethod + " " + mUrl + "}";
	}

	public static class Builder {
		private String url;
		/**
		 * GET by default, with body left null.
		 */
		private String method = GET;
		private final Map<String, String> headers = new LinkedHashMap<>();
		private FunRequestBody body;
		private int timeout = 10000;
		/**
		 * Starts as an empty array rather than null; together with the null check in backupUrls
		 * this keeps the getter's "never null" rule.
		 */
		private String[] backupUrls = new String[0];
		private boolean toUIThread;
		private int retryCount;
		/**
		 * Both retry settings default to 0, meaning one attempt with no extra tries.
		 */
		private long retryIntervalMs;
		private IFunResponseInterceptor responseInterceptor;

		public Builder() { }

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder get() {
			this.method = GET;
			// Drops any body set earlier, so a builder switched from post back to get sends none.
			// Between get and post, the last call wins.
			this.body = null;
			return this;
		}

		public Builder post(FunRequestBody body) {
			this.method = POST;
			this.body = body;
			return this;
		}

		public Builder addHeader(String name, String value) {
			// A name that is already present has its value replaced; names are plain map keys, so
			// matching is case-sensitive.
			headers.put(name, value);
			return this;
		}

		/** Connect and read timeout, ms (default 10000). */
		public Builder timeout(int ms) {
			this.timeout = ms;
			return this;
		}

		/** Deliver the callbacks on the main thread. */
		public Builder toUIThread() {
			this.toUIThread = true;
			return this;
		}

		/** Complete alternative URLs; null or empty means none. */
		public Builder backupUrls(String... urls) {
			// Cloned so later changes to the caller's array do not reach the builder; a call with
			// no arguments gives an empty array.
			this.backupUrls = urls == null ? new String[0] : urls.clone();
			return this;
		}

		/** Extra attempts after a failed one. */
		public Builder retryCount(int count) {
			this.retryCount = count;
			return this;
		}

		public Builder retryIntervalMs(long ms) {
			this.retryIntervalMs = ms;
			return this;
		}

		public Builder setResponseInterceptor(IFunResponseInterceptor interceptor) {
			this.responseInterceptor = interceptor;
			return this;
		}

		public FunRequest build() {
			// Checks nothing, so a request with a null url can still be built.
			return new FunRequest(this);
		}
	}
}
