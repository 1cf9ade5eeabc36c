/*
 * Builds and sends one OkHttp call from a RequestApi object through the shared HttpConfig.
 * Subclasses choose the verb through method(), and api must be set before request is called.
 * request joins the base and endpoint paths, copies the global headers, puts the fields in a JSON
 * body or in the query, and enqueues the call. Every callback goes through post, so onStart comes
 * first, then onSucceed or onFail, then onEnd, all on the main looper.
 */
package request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import annotation.PathField;
import callback.OnHttpListener;
import config.HttpConfig;
import config.ServerConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one API object: GET (this class) and DELETE put its fields in the query, POST and PUT in a
 * JSON body. The reply is parsed into the listener's type argument and delivered on the main
 * thread, never after the owner is destroyed.
 */
public class HttpRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final LifecycleOwner owner;
    private RequestApi api;

    public HttpRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    protected String method() {
        return "GET";
    }

    public HttpRequest api(RequestApi api) {
        this.api = api;
        return this;
    }

    public void request(OnHttpListener<?> listener) {
        HttpConfig config = HttpConfig.getInstance();
        ServerConfig server = config.getServer();
        String url = (server.getHost() + server.getPath() + "/" + api.getPath()).replaceAll("(?<!:)/{2,}", "/");
        Request.Builder builder = new Request.Builder();
        config.getHeaders().forEach(builder::header);
        if ("POST".equals(method()) || "PUT".equals(method())) {
            builder.url(url).method(method(), RequestBody.create(config.getGson().toJson(api),
                    MediaType.get("application/json; charset=utf-8")));
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            try {
                // Only fields declared on the api's own class are read, not inherited ones;
                // static, transient, synthetic and PathField-marked fields are skipped, and null
                // values are left out of the query.
                for (Field field : api.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                            || field.isSynthetic() || field.isAnnotationPresent(PathField.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(api);
                    if (value != null) {
                        query.addQueryParameter(field.getName(), String.valueOf(value));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            builder.url(query.build()).method(method(), null);
        }
        // The raw type lets the parsed Object reach onSucceed, which the wildcard type would
        // refuse.
        OnHttpListener callback = listener;
        Type type = responseType(listener.getClass());
        Call call = config.getClient().newCall(builder.build());
        // Posted before enqueue, so onStart is queued on the main thread ahead of any reply posted
        // later from the OkHttp thread.
        post(call, () -> callback.onStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(call, () -> {
                    callback.onFail(e);
                    callback.onEnd(call);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                // Closing the response frees the connection even when reading or parsing throws.
                try (Response r = response) {
                    // a reply that parses reaches onSucceed whatever its HTTP code
                    result = config.getGson().fromJson(r.body().string(), type);
                } catch (Exception e) {
                    // A body that cannot be read or parsed into the target type is reported the
                    // same way as a network failure.
                    post(call, () -> {
                        callback.onFail(e);
                        callback.onEnd(call);
                    });
                    return;
                }
                post(call, () -> {
                    callback.onSucceed(result);
                    callback.onEnd(call);
                });
            }
        });
    }

    /** Runs on the main thread unless the call was cancelled or the owner is destroyed by then (the call is then cancelled). */
    private void post(Call call, Runnable runnable) {
        MAIN.post(() -> {
            // Checked when the task is dequeued rather than when it is posted, so a screen
            // destroyed while the reply was in flight gets no callback.
            if (call.isCanceled() || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                call.cancel();
            } else {
                runnable.run();
            }
        });
    }

    /** The type argument of the listener's class (HttpCallback<T> subclass or OnHttpListener<T>); Object otherwise. */
    private static Type responseType(Class<?> clazz) {
        // The superclass goes first, so a listener that both extends a parameterized
        // OnHttpListener type and implements one takes its type from the superclass.
        List<Type> types = new ArrayList<>(Arrays.asList(clazz.getGenericInterfaces()));
        types.add(0, clazz.getGenericSuperclass());
        for (Type type : types) {
            if (type instanceof ParameterizedType
                    && OnHttpListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type variable left open by a generic listener class gives Gson no concrete
                // target, so the reply is parsed as Object.
                return argument instanceof TypeVariable ? Object.class : argument;
            }
        }
        return Object.class;
    }
}
