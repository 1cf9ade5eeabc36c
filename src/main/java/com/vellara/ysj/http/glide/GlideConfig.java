package com.vellara.ysj.http.glide;

import android.content.Context;

import com.bumptech.glide.d_2;
import com.vellara.ysj.R;

import g8.i_2;

import j7.c_2;

import java.io.File;
import java.io.InputStream;

import o7.b_2;

import s7.e_2;
import s7.l_2;

import v7.h_2;

import w.p0_2;

/**
 * glide配置
 */
@c_2
public final class GlideConfig extends e8.a_2 {

    /** 磁盘缓存大小 */
    public static final int DISK_CACHE_SIZE_BYTES = 500 * 1024 * 1024;

    /**
     * 配置磁盘缓存、内存缓存和默认请求选项
     */
    @Override
    public void a(@p0_2 Context context, @p0_2 d_2 builder) {
        // This directory under the app cache directory is the one the disk cache factory below
        // writes to.
        File file = new File(context.getCacheDir(), "glide");
        // A plain file named "glide" would block creating the directory, so it is deleted first.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        // Creates the directory and any missing parents when it is absent.
        if (!file.exists()) {
            file.mkdirs();
        }

        // 设置图片格式
        builder.h(new i_2().C(b_2.PREFER_RGB_565));

        // 设置磁盘缓存位置和大小
        builder.g = t7.a_2.k();
        // The lambda captures file, so the disk cache is only built when this factory is called,
        // and always at that location.
        builder.i = () -> createDiskCache(file);

        // 自动计算要使用的内存大小
        l_2.a_2 mBuilder = new l_2.a_2(context);
        l_2 calculator = new l_2(mBuilder);
        // The default sizes come from the calculator for this device. The next lines scale them.
        int defaultBitmapPoolSize = calculator.b;
        int defaultMemoryCacheSize = calculator.a;

        // 按默认值的 1.2 倍设置缓存大小
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        // For example, a default of 10,000,000 gives 12,000,000. The cast drops any fraction.
        builder.f = new s7.i_2(customBitmapPoolSize);

        // Uses the same 1.2 factor. A product above Integer.MAX_VALUE is clamped to that value by
        // the cast.
        int customMemoryCacheSize = (int) (1.2* defaultMemoryCacheSize);
        builder.d = new r7.l_2(customMemoryCacheSize);

        // 设置默认的错误占位图
        builder.h(new i_2().w(R.drawable.image_error_ic));
    }



    /**
     * Registers the loader so that image requests go through the client passed to the factory.
     */
    @Override
    public void b(@p0_2 Context context, @p0_2 com.bumptech.glide.c_2 glide, @p0_2 com.bumptech.glide.l_2 registry) {
        // 使用OKHttp作为网络框架
        registry.y(h_2.class, InputStream.class, new OkHttpGlideUrlLoader.Factory(xb.a_2.f().e));
    }

    /**
     * Gives the same result as createDiskCache. Both build a cache of DISK_CACHE_SIZE_BYTES (500 ×
     * 1024 × 1024 = 524,288,000 bytes) in the given directory.
     */
    public static s7.a_2 diskCacheFactory(File diskCacheLocation) {
        return createDiskCache(diskCacheLocation);
    }

    public static s7.a_2 createDiskCache(File cacheDirectory) {
        return new e_2(cacheDirectory, DISK_CACHE_SIZE_BYTES);
    }

    @Override
    public boolean c() {
        // Always returns false.
        return false;
    }

}
