/*
 * Runs one HTTP GET on a shared thread pool and reports the outcome on the main thread. enqueue
 * hands the work to a pool thread, where execute opens the connection, checks the status and
 * parses the body with Gson into the class given to the constructor. Whatever execute returns
 * reaches onResponse inside an ApiResponse, and whatever it throws reaches onFailure. An instance
 * keeps only its url and type, so it can be enqueued more than once.
 */
package net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A GET of one JSON document, read off the main thread and parsed with Gson into T. An error
 * status, a network error or malformed JSON ends in onFailure.
 */
public class ApiCall<T> {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so calls are not capped in
     * number.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private final Class<T> type;

    public ApiCall(String url, Class<T> type) {
        this.url = url;
        this.type = type;
    }

    public void enqueue(final ResponseCallback<T> callback) {
        // Bound to the main looper whatever thread enqueue is called from, so both callbacks run
        // there.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runtime exceptions such as Gson's parse errors are caught here too, so each run
                // posts exactly one of the two callbacks.
                try {
                    final T body = execute();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(ApiCall.this, new ApiResponse<>(body));
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(ApiCall.this, e);
                        }
                    });
                }
            }
        });
    }

    private T execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Only 2xx passes: a 404, or a 304 with no body, throws with the status and url in the
            // message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson gives null for an empty body instead of throwing.
                return new Gson().fromJson(reader, type);
            }
        } finally {
            // Runs on success and on every throw; the reader has already been closed by then.
            connection.disconnect();
        }
    }
}
