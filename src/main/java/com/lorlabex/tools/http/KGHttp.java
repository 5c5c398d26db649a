/*
 * Sends HTTP requests described by KGRequest over HttpURLConnection and reports each outcome
 * through a KGResponse, and also pulls one query parameter out of a URL string. add or
 * addToCurrentThread builds the request, then handleRequest picks a sender by method and, for
 * POST, by the content type that KGRequestBody.build chose. Each sender sets timeouts and default
 * headers, applies the caller's headers last, writes a body where the method needs one, and stores
 * the status code, message and open connection on the response. finish is called from a finally
 * block, so it runs on success and on failure. unzipInputStream lets readers of that connection
 * undo gzip encoding.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public final class KGHttp {
    public static final String _TAG = "[sdk-log-http]";
    public static final String UTF_8 = "UTF-8";

    /**
     * URL-encodes with UTF-8, so a space becomes '+'. If the charset call throws, it falls back to
     * the one-argument URLEncoder.encode, which uses the platform default encoding.
     */
    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, UTF_8);
        } catch (Exception e) {
            return URLEncoder.encode(str);
        }
    }

    public static String getQueryParameter(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }

        int start = url.indexOf("?");
        if (start < 0) {
            return "";
        } else {
            start = url.indexOf(key, start + 1);
            // The key text must appear after '?', so a match in the path or host does not count.
            // It must also begin a parameter and be followed by '=', so part of another name does
            // not count.
            while (start > 0 && (url.charAt(start - 1) != '?' && url.charAt(start - 1) != '&'
                    || !url.startsWith("=", start + key.length()))) {
                start = url.indexOf(key, start + 1);
            }
            // When no acceptable match is left, indexOf has returned -1, which is never after '?',
            // so this also covers "key not found".
            if (start <= url.indexOf("?")) {
                return "";
            }
        }

        // Moves past the key and, through the pre-increment below, past the '='. If nothing
        // follows, as in "a=" at the end of the URL, the result is "".
        start += key.length();
        int length = url.length();
        if (++start >= length) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (; start < length; ++start) {
            char c = url.charAt(start);
            if (c == '&') {
                break;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Decodes the value found by getQueryParameter as UTF-8, so "b+c%21" becomes "b c!". A
     * malformed '%' escape throws IllegalArgumentException, which is logged, and the method then
     * returns "" as it does for a missing value.
     */
    public static String getDecodeParameter(String url, String key) {
        try {
            String value = getQueryParameter(url, key);
            if (!TextUtils.isEmpty(value)) {
                return URLDecoder.decode(value, UTF_8);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            KGLog.w(_TAG, "[KGHttp|getDecodeParameter]==> url: " + url + " & key=" + key, e);
        }
        return "";
    }

    /**
     * Builds and sends the request inside a Runnable passed to ThreadUtil.start, so the caller
     * gets no result here. The outcome arrives only through the KGResponse that the sender
     * finishes.
     */
    public static void add(final KGRequest request) {
        ThreadUtil.start(new Runnable() {
            @Override
            public void run() {
                handleRequest(request.build());
            }
        });
    }

    /**
     * Same as add but runs on the caller's thread and blocks until the response has been finished.
     */
    static void addToCurrentThread(final KGRequest request) {
        handleRequest(request.build());
    }

    /**
     * A POST whose content type matches none of the three strings sends nothing and never finishes
     * a response. The same holds for any method other than POST and GET. The strings must match
     * KGRequestBody.build exactly.
     */
    private static void handleRequest(KGRequest request) {
        if ("POST".equals(request.requestMethod)) {
            String contentType = request.requestBody.contentType;
            if ("application/x-www-form-urlencoded; charset=UTF-8".equals(contentType)) {
                doRequestKeyAndValue(request);
            } else if ("multipart/form-data".equals(contentType)) {
                doPostKeyValueAndFiles(request);
            } else if ("application/json; charset=UTF-8".equals(contentType)) {
                doRequestJson(request);
            }

        } else if ("GET".equals(request.requestMethod)) {
            doGet(request.build());
        }
    }

    /**
     * Sends params as a form body: keys are written as given, values are URL-encoded, and pairs
     * are joined with '&'. Any exception, from connecting to reading the status, becomes code -2
     * with the exception's message.
     */
    private static void doRequestKeyAndValue(KGRequest request) {
        HttpURLConnection conn = null;
        KGResponse response = new KGResponse();
        response.setRequest(request);
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setReadTimeout(request.timeout);
            conn.setConnectTimeout(request.timeout);
            conn.setRequestMethod(request.requestMethod);
            conn.setRequestProperty("Charset", UTF_8);
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    request.requestBody.contentType);
            conn.setInstanceFollowRedirects(true);
            // Caller headers are applied after the defaults, so one with the same name, such as
            // Content-Type, replaces the default. This must happen before getOutputStream, because
            // request properties cannot be set once the connection is open.
            addHeaders(conn, request.headers);
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);

            ArrayList<String> params = request.requestBody.params;
            if (params != null && !params.isEmpty()) {
                StringBuilder content = new StringBuilder(512);
                StringBuilder log = new StringBuilder(512)
                        .append("[KGHttp|doRequestKeyAndValue]==> url:\n")
                        .append(request.url)
                        .append("\nparams:\n");
                // params is a flat list of alternating key and value, as filled by
                // KGRequestBody.add. An odd-sized list would throw on get(i + 1) and end as code
                // -2.
                for (int i = 0; i < params.size(); i += 2) {
                    String key = params.get(i);
                    String value = URLEncoder.encode(params.get(i + 1), UTF_8);
                    content.append(key)
                            .append('=')
                            .append(value)
                            .append('&');
                    log.append(key)
                            .append('=')
                            .append(value)
                            .append('\n');
                }
                // Drops the trailing '&'. Example: [a, "x y", b, "1"] gives "a=x+y&b=1&" and then
                // "a=x+y&b=1".
                content.setLength(content.length() - 1);
                KGLog.d(_TAG, log.toString());
                // writeBytes writes only the low byte of each char. Encoded values are ASCII, but
                // keys are written unencoded.
                dos.writeBytes(content.toString());
                dos.flush();
            } else {
                KGLog.d(_TAG, "[KGHttp|doRequestKeyAndValue]==> params is null & url:\n" + request.url);
            }

            // getResponseCode sends the request if needed and waits for the status line. The
            // connection is handed to the response rather than disconnected here, so the body can
            // still be read from it.
            response.setCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            KGTools.closeIO(dos, os);
            response.finish();
        }
    }

    /**
     * Writes a multipart/form-data body: one text part per param, then one binary part per File or
     * Uri, and finally the closing boundary. A random UUID is the boundary, so it is unlikely to
     * appear inside the file data.
     */
    private static void doPostKeyValueAndFiles(KGRequest request) {
        byte[] newLine = "\r\n".getBytes();
        String boundary = UUID.randomUUID().toString();
        String prefix = "--" + boundary + "\r\n";
        // Turns "--B\r\n" into "--B--\r\n", the closing delimiter written after all parts.
        String endTag = prefix.replace("\r\n", "--\r\n");

        HttpURLConnection conn = null;
        KGResponse response = new KGResponse();
        response.setRequest(request);

        OutputStream os = null;
        DataOutputStream dos = null;
        StringBuilder builder = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setReadTimeout(request.timeout);
            conn.setConnectTimeout(request.timeout);
            conn.setRequestMethod(request.requestMethod);
            conn.setRequestProperty("Charset", UTF_8);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", request.requestBody.contentType + ";boundary=" + boundary);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("accept-encoding", "gzip");
            // Chunked streaming sends the body in 50 KB chunks without first buffering it to learn
            // a Content-Length, so large files are not held in memory.
            conn.setChunkedStreamingMode(50 * 1024);
            conn.setInstanceFollowRedirects(true);
            addHeaders(conn, request.headers);
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);
            // A leading CRLF before the first boundary counts as an empty preamble, which keeps
            // the first "--boundary" line at the start of a line.
            dos.write(newLine);
            builder = new StringBuilder(1024);

            ArrayList<String> params = request.requestBody.params;
            if (params != null && !params.isEmpty()) {
                int size = params.size();
                StringBuilder log = new StringBuilder(1024)
                        .append("[KGHttp|doPostKeyValueAndFiles]==> url:\n")
                        .append(request.url)
                        .append("\nparams:\n");
                String contentType = "text/plain; charset=" + UTF_8 + "\r\n";
                String bit = "Content-Transfer-Encoding: " + "8bit" + "\r\n";
                // All text parts are collected in one builder and written in a single call.
                // getBytes() uses the platform default charset, not the declared UTF_8.
                builder.setLength(0);
                for (int i = 0; i < size; i += 2) {
                    String key = params.get(i);
                    String value = params.get(i + 1);
                    builder.append(prefix);
                    builder.append("Content-Disposition: form-data; name=\"")
                            .append(key)
                            .append('"')
                            .append("\r\n");
                    builder.append("Content-Type: ")
                            .append(contentType);
                    builder.append(bit);
                    builder.append("\r\n");
                    builder.append(value);
                    builder.append("\r\n");
                    log.append(key)
                            .append('=')
                            .append(value)
                            .append('\n');
                }
                dos.write(builder.toString().getBytes());
                KGLog.d(_TAG, log.toString());
            } else {
                KGLog.i(_TAG, "[KGHttp|doPostKeyValueAndFiles] params is null & url:\n", request.url);
            }

            ArrayList<Object> fileParams = request.requestBody.fileParams;
            if (fileParams != null && !fileParams.isEmpty()) {
                int byteNum;
                int size = fileParams.size();
                // fileParams alternates a String name with a File or Uri. Entries of any other
                // type are skipped without writing a part.
                for (int i = 0; i < size; i += 2) {
                    String name = (String) fileParams.get(i);
                    Object obj = fileParams.get(i + 1);
                    if (obj instanceof File) {
                        File file = (File) obj;
                        builder.setLength(0);
                        builder.append(prefix);
                        builder.append("Content-Disposition: form-data; name=\"")
                                .append(name)
                                .append("\"; filename=\"");
                        builder.append(file.getName());
                        builder.append('"')
                                .append("\r\n");
                        builder.append("Content-Type: ")
                                .append("application/octet-stream; charset=")
                                .append(UTF_8)
                                .append("\r\n");
                        builder.append("\r\n");
                        dos.write(builder.toString().getBytes());
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            byte[] bytes = new byte[1024];
                            // Copies the file in 1 KB reads. The CRLF after the data ends the part
                            // before the next boundary.
                            while ((byteNum = fis.read(bytes)) != -1) {
                                dos.write(bytes, 0, byteNum);
                            }
                            dos.write(newLine);
                        } finally {
                            KGTools.closeIO(fis);
                        }
                        KGLog.v(_TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", file);
                    } else if (obj instanceof Uri) {
                        Uri uri = (Uri) obj;
                        builder.setLength(0);
                        builder.append(prefix);
                        builder.append("Content-Disposition: form-data; name=\"")
                                .append(name)
                                .append("\"; filename=\"");
                        builder.append(uri.getLastPathSegment());
                        builder.append('"')
                                .append("\r\n");
                        builder.append("Content-Type: ")
                                .append("application/octet-stream; charset=")
                                .append(UTF_8)
                                .append("\r\n");
                        builder.append("\r\n");
                        dos.write(builder.toString().getBytes());
                        ParcelFileDescriptor pfd = KGTools.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
                        FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                        try {
                            byte[] bytes = new byte[1024];
                            while ((byteNum = fis.read(bytes)) != -1) {
                                dos.write(bytes, 0, byteNum);
                            }
                            dos.write(newLine);
                        } finally {
                            // Closes both the descriptor and its stream even when copying fails.
                            // The exception still goes on to the outer catch and ends as code -2.
                            KGTools.closeIO(pfd, fis);
                        }
                        KGLog.v(_TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", uri);
                    }
                }
            } else {
                KGLog.d(_TAG, "[KGHttp|doPostKeyValueAndFiles] fileParams is null");
            }
            dos.write(endTag.getBytes());
            dos.flush();
            response.setCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            KGTools.closeIO(dos, os);
            response.finish();
        }
    }

    /**
     * Sends the json string as the whole body, encoded as UTF-8.
     */
    private static void doRequestJson(KGRequest request) {
        KGLog.d(_TAG, new StringBuilder(64 + StrUtil.length(request.url) + StrUtil.length(request.requestBody.json))
                .append("[KGHttp|doRequestJson]==> url:\n")
                .append(request.url)
                .append("\nparams:\n")
                .append(request.requestBody.json)
                .toString());

        HttpURLConnection conn;
        KGResponse response = new KGResponse();
        response.setRequest(request);
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setReadTimeout(request.timeout);
            conn.setConnectTimeout(request.timeout);
            conn.setRequestMethod(request.requestMethod);
            conn.setRequestProperty("Charset", UTF_8);
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    request.requestBody.contentType);
            conn.setInstanceFollowRedirects(true);
            addHeaders(conn, request.headers);
            os = conn.getOutputStream();

            String params = request.requestBody.json;
            if (TextUtils.isEmpty(params)) {
                KGLog.d(_TAG, "[KGHttp|doRequestKeyAndValue]==> json is null & url:\n" + request.url);
                // With no json, the output stream is still opened and a zero-length body is sent,
                // so the request goes out as a POST with an empty body.
                os.write(new byte[0]);
            } else {
                os.write(params.getBytes(UTF_8));
            }
            os.flush();
            response.setCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            KGTools.closeIO(os);
            response.finish();
        }
    }

    private static void doGet(KGRequest request) {
        HttpURLConnection conn;
        KGResponse response = new KGResponse();
        response.setRequest(request);
        try {
            StringBuilder builder = new StringBuilder(request.url);
            ArrayList<String> params = request.requestBody.params;
            if (params != null && !params.isEmpty()) {
                // Appends '?' (or '&' when the base URL already has a query) plus the pairs and
                // leaves the base URL untouched when there are no params. Keys are never encoded,
                // and values are encoded only when isUseEncode is set.
                builder.append(request.url.indexOf('?') < 0 ? "?" : "&");
                for (int i = 0; i < params.size(); i += 2) {
                    if (request.isUseEncode) {
                        builder.append(params.get(i))
                                .append('=')
                                .append(URLEncoder.encode(params.get(i + 1), UTF_8))
                                .append('&');
                    } else {
                        builder.append(params.get(i))
                                .append('=')
                                .append(params.get(i + 1))
                                .append('&');
                    }
                }
                // Removes the trailing '&' left by the last pair.
                builder.setLength(builder.length() - 1);
            }

            String url = builder.toString();
            KGLog.d("[sdk-log-http|KGHttp|doGet]", url);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(request.requestMethod);
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            conn.setRequestProperty("Charset", UTF_8);
            /* close cache */
            conn.setUseCaches(false);
            conn.setRequestProperty("accept-encoding", "gzip");
            /* follow redirects */
            conn.setInstanceFollowRedirects(true);

            addHeaders(conn, request.headers);

            // No output stream is opened, so this call is what connects and sends the request.
            response.setCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            response.finish();
        }
    }

    /**
     * Returns the body stream of a finished request, wrapped in GZIPInputStream when
     * Content-Encoding is gzip in any letter case. It returns null when getInputStream throws, as
     * HttpURLConnection does for error statuses. If the gzip header cannot be read, the unwrapped
     * stream is returned instead.
     */
    static InputStream unzipInputStream(HttpURLConnection conn) {
        InputStream inputStream;

        try {
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            KGLog.d(_TAG, "[KGHttp | unzipInputStream] ==> get input stream failed:", e);
            return null;
        }

        String encoding = conn.getContentEncoding();
        if (encoding != null && encoding.toLowerCase().equals("gzip")) {
            KGLog.v(_TAG, "[KGHttp | unzipInputStream] ==> need unzip InputStream");
            try {
                inputStream = new GZIPInputStream(inputStream);
            } catch (Exception e1) {
                KGLog.d(_TAG, "[KGHttp | unzipInputStream] ==> unzip input stream failed:", e1);
            }
        }

        return inputStream;
    }

    /**
     * headers is a flat list of alternating name and value. A later entry with the same name
     * replaces an earlier one.
     */
    private static void addHeaders(HttpURLConnection conn, ArrayList<String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (int i = 0; i < headers.size(); i += 2) {
                conn.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
        }
    }
}
