package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseBody;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP response with a buffered body. {@link #httpCode()} is -1 (and there is no body) when
 * the request failed on the network.
 */
public class FunResponse {

	private final FunRequest mRequest;
	private final int mHttpCode;
	private final String mMsg;
	private final IFunResponseBody mBody;

	private FunResponse(Builder b) {
		mRequest = b.request;
		mHttpCode = b.httpCode;
		mMsg = b.msg;
		mBody = b.body;
	}

	public int httpCode() { return mHttpCode; }

	/** The HTTP reason phrase, or the error text for httpCode -1. */
	public String msg() { return mMsg; }

	public boolean isSuccessful() {
		return mHttpCode >= 200 && mHttpCode < 300;
	}

	/** The URL actually used (a backup URL after a failover). */
	public String url() {
		return mRequest == null ? null : mRequest.url();
	}

	public FunRequest request() { return mRequest; }

	/** Null when there is no body. */
	public String bodyString() {
		return mBody == null ? null : mBody.string();
	}

	/** The body as JSON; an empty object when there is no body or it is not a JSON object. */
	public JSONObject bodyJson() {
		String s = bodyString();
		if (s == null || s.isEmpty()) return new JSONObject();
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** Null when there is no body. */
	public byte[] bodyBytes() {
		return mBody == null ? null : mBody.bytes();
	}

	public long bodyContentLength() {
		return mBody == null ? 0 : mBody.contentLength();
	}

	public String bodyContentType() {
		return mBody == null ? null : mBody.contentType();
	}

	@Override
	public String toString() {
		return "FunResponse{httpCode=" + mHttpCode + ", msg=" + mMsg + ", url=" + url()
				+ ", contentLength=" + bodyContentLength() + "}";
	}

	public static class Builder {
		private FunRequest request;
		private int httpCode;
		private String msg;
		private IFunResponseBody body;

		public Builder() { }

		public Builder request(FunRequest request) {
			this.request = request;
			return this;
		}

		public Builder httpCode(int httpCode) {
			this.httpCode = httpCode;
			return this;
		}

		public Builder msg(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder body(IFunResponseBody body) {
			this.body = body;
			return this;
		}

		public FunResponse build() {
			return new FunResponse(this);
		}
	}

	/** A buffered body; contentLength is the size received, which a decrypted body keeps. */
	public static final class BytesBody implements IFunResponseBody {
		private final String mContentType;
		private final long mContentLength;
		private final byte[] mBytes;

		public BytesBody(String contentType, long contentLength, byte[] bytes) {
			mContentType = contentType;
			mContentLength = contentLength;
			mBytes = bytes;
		}

		@Override
		public long contentLength() { return mContentLength; }

		@Override
		public String contentType() { return mContentType; }

		@Override
		public String string() { return new String(mBytes, StandardCharsets.UTF_8); }

		@Override
		public byte[] bytes() { return mBytes; }

		@Override
		public InputStream byteStream() { return new ByteArrayInputStream(mBytes); }

		@Override
		public void close() { }
	}
}
