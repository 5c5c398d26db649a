package com.milavia.sdk.base.http.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FunHttpHelperTest {

    private HttpServer server;
    private String url;
    private String deadUrl;

    @Before
    public void startServer() throws Exception {
        try (ServerSocket dead = new ServerSocket(0)) {
            deadUrl = "http://127.0.0.1:" + dead.getLocalPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            int status = ex.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            byte[] body = ("{\"code\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The response on success, else the FunHttpException.
     */
    private static Object send(FunRequest request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                result.complete(response);
            }

            @Override
            public void onFailure(FunHttpException e) {
                result.complete(e);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void statusDecidesBetweenResponseAndFailure() throws Exception {
        FunResponse ok = (FunResponse) send(new FunRequest.Builder().url(url + "/ok").build());
        assertEquals(200, ok.httpCode());
        assertEquals(200, ok.bodyJson().getInt("code"));

        FunHttpException fail = (FunHttpException) send(new FunRequest.Builder().url(url + "/fail").build());
        assertEquals(500, fail.httpCode());
        assertEquals(500, fail.response().bodyJson().getInt("code"));

        FunHttpException down = (FunHttpException) send(new FunRequest.Builder().url(deadUrl + "/ok").build());
        assertEquals(-1, down.httpCode());
        assertNull(down.bodyString());
    }

    @Test
    public void networkFailureFailsOverToTheBackupUrl() throws Exception {
        FunResponse ok = (FunResponse) send(new FunRequest.Builder().url(deadUrl + "/ok").backupUrls(url + "/ok").build());
        assertEquals(url + "/ok", ok.url());

        // a server's answer is final: no fail-over on 500
        FunHttpException fail = (FunHttpException) send(new FunRequest.Builder().url(url + "/fail").backupUrls(url + "/ok").build());
        assertTrue(fail.url().endsWith("/fail"));
    }
}
