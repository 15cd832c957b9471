/*
 * Wraps one mirror-mode change as a Runnable that later passes it to the producer's setMirrorMode,
 * whenever the holder of the Runnable runs it.
 */
package com.tencent.liteav.videoproducer.producer;

import com.tencent.liteav.videobase.base.GLConstants;

final class MirrorModeRunnable implements Runnable {
    private final VideoProducerImpl    producer;
    /**
     * Captured at creation; each run applies this same value.
     */
    private final GLConstants.MirrorMode mirrorMode;

    private MirrorModeRunnable(VideoProducerImpl producer, GLConstants.MirrorMode mirrorMode) {
        this.producer = producer;
        this.mirrorMode = mirrorMode;
    }

    public static Runnable create(VideoProducerImpl producer, GLConstants.MirrorMode mirrorMode) {
        return new MirrorModeRunnable(producer, mirrorMode);
    }

    @Override
    public final void run() {
        producer.setMirrorMode(mirrorMode);
    }
}
