/*
 * Holds one process-wide set of HTTP settings, reached through getInstance(): the server
 * description, one OkHttpClient, a header map and a configured Gson. Headers live in a
 * ConcurrentHashMap, so addHeader and removeHeader may run from any thread while requests read the
 * map. That map type rejects null keys and values, so passing null to either method throws.
 */
package config;

import annotation.PathField;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.vellara.ysj.http.model.RequestServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/** Global HTTP settings: the server, the client, the headers sent with every request, and Gson. */
public final class HttpConfig {

    private static final HttpConfig INSTANCE = new HttpConfig();

    /**
     * RequestServer supplies the host, the path and the body type through ServerConfig.
     */
    private final ServerConfig server = new RequestServer();
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder()
            // "data" of HttpData<Void> replies is skipped, whatever the server sends
            .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                @Override
                public void write(JsonWriter out, Void value) throws IOException {
                    // A Void is always written as JSON null.
                    out.nullValue();
                }

                @Override
                public Void read(JsonReader in) throws IOException {
                    // Consumes the whole value, objects and arrays included, so the reader stays
                    // in step for the fields that follow.
                    in.skipValue();
                    return null;
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Any field annotated PathField is left out when this Gson writes or reads
                    // JSON.
                    return f.getAnnotation(PathField.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static HttpConfig getInstance() {
        return INSTANCE;
    }

    public ServerConfig getServer() {
        return server;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Gson getGson() {
        return gson;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }
}
