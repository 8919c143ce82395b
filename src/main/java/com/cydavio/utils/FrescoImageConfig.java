/*
 * Builds the Fresco image-pipeline configuration: a bitmap memory cache sized from the VM heap
 * limit, a disk cache under the app cache directory, and downsampling of decoded images.
 */
package com.cydavio.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 图片管线配置: 内存缓存为可用内存的 1/8, 磁盘缓存 50MB
 */
public class FrescoImageConfig {

    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        // One eighth of the heap limit, so a 256 MB limit gives 32 MB.
        int maxMemoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The same byte cap serves both the cache and its eviction queue; entry counts and the
        // size of a single entry are left unbounded.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(maxMemoryCacheSize, Integer.MAX_VALUE,
                maxMemoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        // Returns one fixed instance, so the limits never change at runtime.
                        return memoryCacheParams;
                    }
                })
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getCacheDir())
                        .setBaseDirectoryName("fresco")
                        .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                        .build())
                .setDownsampleEnabled(true)
                .build();
    }
}
