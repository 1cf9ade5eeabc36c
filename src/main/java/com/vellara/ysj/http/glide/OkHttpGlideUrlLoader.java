/*
 * Lets Glide fetch GlideUrl models through an OkHttp Call.Factory. Glide calls Factory.build to
 * get a loader. The loader's buildLoadData pairs each URL with an OkHttpStreamFetcher, which makes
 * the network call and yields the InputStream.
 */
package com.vellara.ysj.http.glide;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

import okhttp3.Call;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import androidx.annotation.NonNull;

/**
 * ModelLoader that loads GlideUrl models through a {@link Call.Factory}.
 */
public final class OkHttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Handed to Glide's registry. It keeps one Call.Factory and shares it with every loader it
     * builds.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        public final Call.Factory client;

        public Factory(@NonNull Call.Factory client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The multiFactory is not used, because this loader does not depend on other model
            // loaders.
            return new OkHttpGlideUrlLoader(client);
        }

        /**
         * The client is passed in from outside, so there is nothing for the factory to release
         * here.
         */
        @Override
        public void teardown() {}

    }

    public final Call.Factory client;

    public OkHttpGlideUrlLoader(Call.Factory client, Object instrumentation) {
        this(client);
    }

    public OkHttpGlideUrlLoader(@NonNull Call.Factory client) {
        this.client = client;
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so any URL model registered for this loader is fetched by it.
        return true;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull GlideUrl glideUrl, int width, int height,
                                                @NonNull Options options) {
        // The GlideUrl itself serves as the cache key. The fetcher opens the call through the
        // client only when Glide starts the load.
        return new ModelLoader.LoadData<>(glideUrl, new OkHttpStreamFetcher(client, glideUrl));
    }
}
