/*
 * Runs one HTTP exchange off the caller's thread: the constructor fixes method, URL, body and
 * listener, setContentType may change the header, and send starts a new thread that writes the
 * body, checks the status and hands the decoded reply or an error text to the events. Both
 * callbacks run on that worker thread, not on the thread that called send.
 */
package org.garsario.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends one HTTP request on its own thread and reports the body or the error to its events. */
public class AsyncHttpURLConnection {
    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    private final String method, url, message;
    private final AsyncHttpEvents events;
    /**
     * Sent as the Content-Type header on every request, even one without a body; call
     * setContentType before send, because the worker thread reads this field when it runs.
     */
    private String contentType = "text/plain; charset=utf-8";

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void send() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // Connecting and then waiting for data each give up after eight seconds, and the
                // resulting exception ends in onHttpError through the catch.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("Content-Type", contentType);
                // A null message leaves output off; turning output on would make HttpURLConnection
                // send a GET as a POST.
                if (message != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(message.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // Integer division accepts the whole 2xx range: 204 gives 2 and passes with an
                // empty body, while 301 or 404 give 3 or 4 and end in onHttpError.
                if (code / 100 != 2) {
                    events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : " + code);
                    connection.disconnect();
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                connection.disconnect();
                events.onHttpComplete(body.toString(StandardCharsets.UTF_8.name()));
            } catch (Exception e) {
                events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage());
            }
        }).start();
    }
}
