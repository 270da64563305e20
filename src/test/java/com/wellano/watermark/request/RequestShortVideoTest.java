/*
 * Calls RequestShortVideo.geturl on links to pages served by a JDK HttpServer on a free loopback
 * port, and decodes the JSON answer with Gson. One page names a video with a relative src, one
 * names no media, and a third link points at a port with no listener. A found source must come
 * back with code "0" as an absolute link; each failure must come back with code "1" and no data.
 */
package com.wellano.watermark.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.bean.resp.RespShortVideoBean;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import okhttp3.Call;

/** RequestShortVideo against the backend stand-in, which reads links served by a page server here. */
@RunWith(RobolectricTestRunner.class)
public class RequestShortVideoTest {
    private HttpServer pages;
    private String base;

    @Before
    public void setUp() throws Exception {
        // LocalServer is started before every test, because geturl's request goes through it.
        LocalServer.start();
        // Port 0 lets the system pick a free port. base is built from the port actually bound,
        // once the server has started.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The src is relative, so a correct answer resolves it against the page's origin, giving
        // base + "/media/clip.mp4".
        page("/share/1", "<html><body><video controls src=\"/media/clip.mp4\"></video></body></html>");
        page("/share/2", "<html><body><p>No media here</p></body></html>");
        pages.start();
        base = "http://127.0.0.1:" + pages.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        pages.stop(0);
    }

    @Test
    public void linkToPageNamingVideoGivesItsSource() {
        RespShortVideoBean bean = parse(base + "/share/1");
        assertEquals("0", bean.getCode());
        assertEquals(base + "/media/clip.mp4", bean.getData().getSourceLink());
        assertNull(bean.getData().getUri()); // the page names no sound
    }

    @Test
    public void sourcelessOrUnreachableLinkGivesFailureCode() throws Exception {
        RespShortVideoBean sourceless = parse(base + "/share/2");
        assertEquals("1", sourceless.getCode());
        assertNull(sourceless.getData());
        int closedPort;
        // Binding port 0 and closing the socket right away yields a port that most likely has no
        // listener, which stands for an unreachable link.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("1", parse("http://127.0.0.1:" + closedPort + "/share/3").getCode());
    }

    private void page(String path, String html) {
        // Each handler sends a fixed HTML body with its exact length in the headers and then
        // closes the exchange, which ends the response.
        pages.createContext(path, ex -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    /**
     * Turns the callback into a blocking call. Either method fills answer, an error as text
     * starting with "error: ", and the test polls for up to 30 before decoding. An error text is
     * not the expected JSON, so that case fails at decoding or at the code check.
     */
    private RespShortVideoBean parse(String link) {
        AtomicReference<String> answer = new AtomicReference<>();
        RequestShortVideo.geturl(link, "1", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer.set("error: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                answer.set(response);
            }
        });
        assertTrue(AppTestSupport.waitFor(() -> answer.get() != null, 30));
        return new Gson().fromJson(answer.get(), RespShortVideoBean.class);
    }
}
