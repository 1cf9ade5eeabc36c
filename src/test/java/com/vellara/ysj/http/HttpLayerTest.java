/*
 * Tests the HTTP request layer against a local server that records every request and answers
 * according to its path. GET requests must put the api's fields in the query, POST requests must
 * send them as a JSON body, and both must carry the global Authorization header set in HttpConfig.
 * Replies are parsed into the callback's type, and a recording callback captures start, result and
 * end as they arrive on the main looper. A lifecycle owner moved by hand shows that callbacks stop
 * once the owner is destroyed.
 */
package com.vellara.ysj.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import callback.HttpCallback;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.api.GroupInstanceListApi;
import com.vellara.ysj.http.api.LoginApi;
import com.vellara.ysj.http.model.AccountTokenData;
import com.vellara.ysj.http.model.HttpData;
import config.HttpConfig;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.Call;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import request.HttpGetRequest;
import request.HttpPostRequest;

/** The HTTP layer against an in-test backend: query, JSON body, global header, parsing, lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpLayerTest {

    /**
     * Each entry is method, URI, Authorization header and body; a copy-on-write list because the
     * server thread writes while the test thread reads.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;

    static class Owner implements LifecycleOwner {
        /**
         * The registry starts at INITIALIZED, and tests move it with setCurrentState.
         */
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    static class Rec<T> extends HttpCallback<T> {
        /**
         * Records callbacks in arrival order: "start", the result or exception, then "end".
         */
        final List<Object> events = new ArrayList<>();

        Rec() {
            super(null);
        }

        @Override public void onStart(Call call) { events.add("start"); }
        @Override public void onSucceed(T result) { events.add(result); }
        @Override public void onFail(Exception e) { events.add(e); }
        @Override public void onEnd(Call call) { events.add("end"); }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back below for the host property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("Authorization") + " " + body);
            int status = 200;
            String reply;
            if (path.equals("/prod-api/p/login/pwd")) {
                // The login reply's token echoes the posted username, so tok-ann proves the JSON
                // body reached the server intact.
                String user = JsonParser.parseString(body).getAsJsonObject().get("username").getAsString();
                reply = "{\"code\":200,\"msg\":\"ok\",\"token\":\"tok-" + user + "\",\"data\":{\"x\":1}}";
            } else if (path.equals("/prod-api/p/myInstance/list")) {
                // total is the length of the raw query string, so the parsed total reveals what
                // query was sent.
                reply = "{\"code\":200,\"msg\":\"ok\",\"total\":" + ex.getRequestURI().getQuery().length() + ",\"rows\":[]}";
            } else {
                // Any other path gets a 500 whose message names the path.
                status = 500;
                reply = "{\"code\":500,\"msg\":\"down " + path + "\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 reply, not its character count.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // Requests arrive at this server only through this host property, so it must be set before
        // any request is made.
        System.setProperty("ysj.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
        // The global header should appear on every request this test makes.
        HttpConfig.getInstance().addHeader("Authorization", "Bearer t1");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Header and host property are removed so later tests start without them.
        HttpConfig.getInstance().removeHeader("Authorization");
        System.clearProperty("ysj.api.host");
    }

    private static void await(Rec<?> rec, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Idling the main looper lets callbacks posted there run; the loop stops on "end" or at
        // the time limit without failing, leaving the assertions to catch a timeout.
        while (!rec.events.contains("end") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getQueryPostBodyHeaderAndNon200Replies() throws Exception {
        Owner owner = new Owner();
        // The empty braces make an anonymous subclass, whose class signature keeps the type
        // argument.
        Rec<GroupInstanceListApi.Bean> list = new Rec<GroupInstanceListApi.Bean>() {};
        new HttpGetRequest(owner).api(new GroupInstanceListApi().setPageNum(1).setPageSize(20).setGroupId(3)).request(list);
        await(list, 5000);
        String get = seen.get(0);
        // The query holds groupId, pageNum and pageSize but no isAsc, and the line ends with the
        // header followed by an empty body.
        assertTrue(get, get.startsWith("GET /prod-api/p/myInstance/list?") && get.contains("groupId=3")
                && get.contains("pageNum=1") && get.contains("pageSize=20") && !get.contains("isAsc")
                && get.endsWith(" Bearer t1 "));
        // Three events: start, the parsed Bean, and end.
        assertEquals(3, list.events.size());
        assertEquals(200, ((GroupInstanceListApi.Bean) list.events.get(1)).getCode());
        // "groupId=3&pageNum=1&pageSize=20" is 31 characters, so the parsed total must match that
        // length.
        assertEquals("groupId=3&pageNum=1&pageSize=20".length(), ((GroupInstanceListApi.Bean) list.events.get(1)).getTotal());

        Rec<AccountTokenData> login = new Rec<AccountTokenData>() {};
        new HttpPostRequest(owner).api(new LoginApi().setUsername("ann").setPassword("pw")).request(login);
        await(login, 5000);
        // The POST line shows the fields as a JSON body, username then password, with the global
        // header.
        assertEquals("POST /prod-api/p/login/pwd Bearer t1 {\"username\":\"ann\",\"password\":\"pw\"}", seen.get(1));
        assertEquals("start", login.events.get(0));
        assertEquals("tok-ann", ((AccountTokenData) login.events.get(1)).getToken());
        assertEquals("end", login.events.get(2));

        Rec<HttpData<GetAccountInfoApi.Bean>> info = new Rec<HttpData<GetAccountInfoApi.Bean>>() {};
        new HttpGetRequest(owner).api(new GetAccountInfoApi()).request(info);
        await(info, 5000);
        // The 500 reply still arrives as a parsed HttpData result rather than an exception,
        // carrying the server's code and message.
        HttpData<?> failed = (HttpData<?>) info.events.get(1);
        assertEquals(500, failed.getCode());
        assertEquals("down /prod-api/p/info", failed.getMessage());
    }

    @Test
    public void destroyedOwnerGetsNoCallback() throws Exception {
        Owner owner = new Owner();
        owner.registry.setCurrentState(Lifecycle.State.CREATED);
        Rec<AccountTokenData> login = new Rec<AccountTokenData>() {};
        new HttpPostRequest(owner).api(new LoginApi().setUsername("bob")).request(login);
        // Destroying the owner before the main looper runs means no callback is delivered, not
        // even start.
        owner.registry.setCurrentState(Lifecycle.State.DESTROYED);
        await(login, 1000);
        // The events list is the assertion message, so any stray callback shows up in the failure.
        assertTrue(login.events.toString(), login.events.isEmpty());
    }
}
