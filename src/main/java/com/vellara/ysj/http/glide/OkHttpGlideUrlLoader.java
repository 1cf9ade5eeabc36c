package com.vellara.ysj.http.glide;

import java.io.InputStream;

import o7.i_2;

import okhttp3.Call;

import ud.g_2;
import ud.h_2;

import v7.o_2;
import v7.p_2;
import v7.s_2;

import w.p0_2;

/**
 * ModelLoader that loads GlideUrl models through a {@link Call.Factory}.
 */
public final class OkHttpGlideUrlLoader implements o_2<v7.h_2, InputStream> {

    /**
     * Every loader this factory builds shares the one client given here.
     */
    public static class Factory implements p_2<v7.h_2, InputStream> {

        public final Call.Factory client;

        public Factory(@p0_2 Call.Factory client) {
            this.client = client;
        }

        @p0_2
        @Override
        public o_2<v7.h_2, InputStream> c(@p0_2 s_2 multiFactory) {
            // Builds a new loader on each call. multiFactory is not used.
            return new OkHttpGlideUrlLoader(client);
        }

        /**
         * Does nothing. The client is not closed here.
         */
        @Override
        public void e() {}

    }

    public final Call.Factory client;

    /**
     * The second argument is ignored. This only delegates to the one-argument constructor.
     */
    public OkHttpGlideUrlLoader(Call.Factory client, h_2 instrumentation) {
        this(client);
    }

    public OkHttpGlideUrlLoader(@p0_2 Call.Factory client) {
        this.client = client;
    }

    @Override
    public boolean a(@p0_2 v7.h_2 model) {
        // Accepts every model without a check.
        return true;
    }

    @Override
    public o_2.a_2<InputStream> b(@p0_2 v7.h_2 glideUrl, int width, int height,
                                                @p0_2 i_2 options) {
        // Pairs glideUrl with a fetcher over the shared client. width, height and options are not
        // used.
        return new o_2.a_2<>(glideUrl, new g_2(client, glideUrl));
    }
}
