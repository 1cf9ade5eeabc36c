/*
 * Configures Glide for the whole app through the annotated module. applyOptions sets up the disk
 * cache directory, the memory sizes and the default options. registerComponents routes GlideUrl
 * loads through the shared OkHttp client by way of OkHttpGlideUrlLoader.
 */
package com.vellara.ysj.http.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.vellara.ysj.R;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.annotation.GlideModule;

import java.io.File;
import java.io.InputStream;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.model.GlideUrl;

import config.HttpConfig;

import androidx.annotation.NonNull;

/**
 * glide配置
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {

    /** 磁盘缓存大小 */
    public static final int DISK_CACHE_SIZE_BYTES = 500 * 1024 * 1024;

    /**
     * 配置磁盘缓存、内存缓存和默认请求选项
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // The cache directory sits under the app cache dir with the name glide.
        File file = new File(context.getCacheDir(), "glide");
        // If a plain file already has this name, it is deleted so that a directory can be created
        // in its place.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }

        // 设置图片格式
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));

        // 设置磁盘缓存位置和大小
        builder.setSourceExecutor(GlideExecutor.newSourceExecutor());
        // The lambda runs only when Glide first needs the disk cache. It then builds a cache in
        // that directory with a limit of 500 × 1024 × 1024 = 524,288,000 bytes.
        builder.setDiskCache(() -> createDiskCache(file));

        // 自动计算要使用的内存大小
        MemorySizeCalculator.Builder mBuilder = new MemorySizeCalculator.Builder(context);
        // The calculator derives its default sizes from the device's memory and screen, taken from
        // the context.
        MemorySizeCalculator calculator = mBuilder.build();
        int defaultBitmapPoolSize = calculator.getMemoryCacheSize();
        int defaultMemoryCacheSize = calculator.getBitmapPoolSize();

        // 按默认值的 1.2 倍设置缓存大小
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customBitmapPoolSize));

        int customMemoryCacheSize = (int) (1.2* defaultMemoryCacheSize);
        builder.setBitmapPool(new LruBitmapPool(customMemoryCacheSize));

        // 设置默认的错误占位图
        builder.setDefaultRequestOptions(new RequestOptions().error(R.drawable.image_error_ic));
    }



    /**
     * Swapping out the default loader means image URLs go through the same OkHttp client, with its
     * settings, as the app's API calls.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // 使用OKHttp作为网络框架
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpGlideUrlLoader.Factory(HttpConfig.getInstance().getClient()));
    }

    /**
     * Only delegates to createDiskCache, so both give a cache with the same limit.
     */
    public static DiskCache diskCacheFactory(File diskCacheLocation) {
        return createDiskCache(diskCacheLocation);
    }

    /**
     * Each call creates a new cache wrapper for the given directory, capped at
     * DISK_CACHE_SIZE_BYTES.
     */
    public static DiskCache createDiskCache(File cacheDirectory) {
        return DiskLruCacheWrapper.create(cacheDirectory, DISK_CACHE_SIZE_BYTES);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip looking for modules declared in the manifest, so this
        // annotated module is the only configuration applied.
        return false;
    }

}
