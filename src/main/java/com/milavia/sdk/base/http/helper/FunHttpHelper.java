/*
 * Runs HTTP requests off the caller's thread. send queues execute on the shared executor. execute
 * tries the primary URL and then each non-empty backup URL, and repeats that round up to
 * retryCount more times until a success arrives. fetch does one blocking HttpURLConnection
 * exchange and buffers the whole body. intercept lets the request's interceptor replace each raw
 * response, and deliver turns the final response into one callback. Only the last response, and
 * the exception from the last URL tried, reach the callback.
 */
package com.milavia.sdk.base.http.helper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Asynchronous HTTP client on {@link ThreadUtil#executor()} (HttpURLConnection).
 * <ul>
 * <li>2xx goes to {@link FunCallback#onResponse}; any other status to
 * {@link FunCallback#onFailure} with the buffered response; a network / IO error to onFailure
 * with httpCode -1.</li>
 * <li>On -1 the next backup URL is tried; when all fail, the whole round is repeated up to
 * {@code retryCount} times, {@code retryIntervalMs} apart.</li>
 * <li>The response interceptor sees every raw response before success or failure is decided.</li>
 * <li>Callbacks run on the worker thread, or on the main thread with {@code toUIThread()}; an
 * exception thrown by the callback is logged.</li>
 * </ul>
 */
public final class FunHttpHelper {

	private FunHttpHelper() { }

	/**
	 * Returns at once; the request runs later on the executor, and the callback fires after it.
	 */
	public static void send(FunRequest request, FunCallback callback) {
		ThreadUtil.executor().execute(() -> execute(request, callback));
	}

	/** URL-encodes with UTF-8; null gives "". */
	public static String encode(String s) {
		if (s == null) return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Example with url A, one backup B and retryCount 1: A throws an IOException and so does B, so
	 * after retryIntervalMs the round restarts, and this time A answers 200, which ends both
	 * loops. A 404 from A also ends the inner loop, because only -1 moves on to the next URL. The
	 * outer loop still repeats the round, though, because a 404 does not pass isSuccessful.
	 */
	private static void execute(FunRequest request, FunCallback callback) {
		List<String> urls = new ArrayList<>();
		urls.add(request.url());
		// Null and empty backups are dropped. The primary URL always comes first, so the list is
		// never empty and response is set before deliver.
		for (String u : request.backupUrls()) {
			if (u != null && !u.isEmpty()) urls.add(u);
		}

		FunResponse response = null;
		Exception error = null;
		for (int attempt = 0; attempt <= request.retryCount(); attempt++) {
			if (attempt > 0) {
				FunLog.d("[FunHttpHelper|execute] retry {0}/{1}: {2}", attempt, request.retryCount(), request.url());
				sleep(request.retryIntervalMs());
			}
			for (String url : urls) {
				// Each attempt sends a copy built from newBuilder with only the URL replaced; the
				// interceptor is still read from the original request.
				FunRequest req = request.newBuilder().url(url).build();
				// Cleared for each URL so that only an exception thrown by the last URL tried is
				// attached as the cause.
				error = null;
				try {
					response = fetch(req);
				} catch (IOException | RuntimeException e) {
					error = e;
					// A failed exchange becomes a synthetic response with code -1 and the
					// exception text as its message, so the interceptor and the checks below treat
					// it like any other response.
					response = new FunResponse.Builder().request(req).httpCode(-1).msg(e.toString()).build();
				}
				FunLog.d("[FunHttpHelper|execute] {0}", response);
				// The interceptor runs before the -1 check, so a response it rewrites decides
				// whether the next URL is tried.
				response = intercept(request.responseInterceptor(), response);
				if (response.httpCode() != -1) break;
			}
			if (response.isSuccessful()) break;
		}
		deliver(request, response, error, callback);
	}

	/**
	 * A null result or an exception from the interceptor keeps the original response, so the raw
	 * result is not lost.
	 */
	private static FunResponse intercept(IFunResponseInterceptor interceptor, FunResponse response) {
		if (interceptor == null) return response;
		try {
			FunResponse r = interceptor.handleResponse(response);
			return r == null ? response : r;
		} catch (Exception e) {
			FunLog.e("[FunHttpHelper|intercept] interceptor failed, {0}", response, e);
			return response;
		}
	}

	/**
	 * On success onResponse is called. Otherwise the response is wrapped in a FunHttpException,
	 * with the network exception, if any, as its cause. A Throwable from the callback is caught
	 * and logged here.
	 */
	private static void deliver(FunRequest request, FunResponse response, Exception error, FunCallback callback) {
		Runnable r = () -> {
			try {
				if (response.isSuccessful()) {
					callback.onResponse(response);
				} else {
					FunHttpException e = new FunHttpException(response);
					if (error != null) e.initCause(error);
					callback.onFailure(e);
				}
			} catch (Throwable t) {
				FunLog.e("[FunHttpHelper|deliver] callback threw, {0}", response, t);
			}
		};
		if (request.isToUIThread()) ThreadUtil.runOnUI(r);
		else r.run();
	}

	private static FunResponse fetch(FunRequest req) throws IOException {
		// openConnection does not connect yet; every setting below must come before
		// getOutputStream or getResponseCode.
		HttpURLConnection conn = (HttpURLConnection) new URL(req.url()).openConnection();
		try {
			conn.setRequestMethod(req.method());
			conn.setConnectTimeout(req.timeout());
			conn.setReadTimeout(req.timeout());
			conn.setUseCaches(false);
			FunRequestBody body = req.body();
			// The body's content type is set before the headers, so an explicit Content-Type
			// header overrides it.
			if (body != null) conn.setRequestProperty("Content-Type", body.contentType());
			for (Map.Entry<String, String> h : req.headers().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (body != null) {
				byte[] bytes = body.bytes();
				conn.setDoOutput(true);
				// Fixed-length streaming sends the exact byte count as Content-Length instead of
				// buffering or chunking the body.
				conn.setFixedLengthStreamingMode(bytes.length);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(bytes);
				}
			}

			int code = conn.getResponseCode();
			// Codes of 400 and above carry their body on the error stream. That stream can be
			// null, which leaves the body empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] bytes = new byte[0];
			if (in != null) {
				// A gzip Content-Encoding is decoded here, so the body bytes and the length
				// recorded below are the decompressed ones.
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) in = new GZIPInputStream(in);
				try (InputStream is = in) {
					bytes = readAll(is);
				}
			}
			return new FunResponse.Builder()
					.request(req)
					.httpCode(code)
					.msg(conn.getResponseMessage())
					.body(new FunResponse.BytesBody(conn.getContentType(), bytes.length, bytes))
					.build();
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until end of stream; the whole body ends up in memory.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void sleep(long ms) {
		if (ms <= 0) return;
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag. While it is set, later Thread.sleep calls in this run
			// throw at once, so the remaining retries go without waiting.
			Thread.currentThread().interrupt();
		}
	}
}
