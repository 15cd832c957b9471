/*
 * Defers a scale-type change: the producer and scale type are captured now, and run later forwards
 * them to setScaleType unchanged.
 */
package com.tencent.liteav.videoproducer.producer;

import com.tencent.liteav.videobase.base.GLConstants;

final class ScaleTypeRunnable implements Runnable {
    private final VideoProducerImpl       producer;
    private final GLConstants.GLScaleType scaleType;

    /**
     * Private so instances come only through create, which returns a plain Runnable.
     */
    private ScaleTypeRunnable(VideoProducerImpl producer, GLConstants.GLScaleType scaleType) {
        this.producer = producer;
        this.scaleType = scaleType;
    }

    public static Runnable create(VideoProducerImpl producer, GLConstants.GLScaleType scaleType) {
        return new ScaleTypeRunnable(producer, scaleType);
    }

    @Override
    public final void run() {
        producer.setScaleType(scaleType);
    }
}
