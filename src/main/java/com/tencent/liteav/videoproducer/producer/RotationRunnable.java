/*
 * Wraps one rotation change as a Runnable; the value is fixed at creation and handed to the
 * producer's setRotation each time run is called.
 */
package com.tencent.liteav.videoproducer.producer;

import com.tencent.liteav.videobase.utils.Rotation;

final class RotationRunnable implements Runnable {
    private final VideoProducerImpl producer;
    private final Rotation          rotation;

    private RotationRunnable(VideoProducerImpl producer, Rotation rotation) {
        this.producer = producer;
        this.rotation = rotation;
    }

    /**
     * Callers get only the Runnable type.
     */
    public static Runnable create(VideoProducerImpl producer, Rotation rotation) {
        return new RotationRunnable(producer, rotation);
    }

    @Override
    public final void run() {
        producer.setRotation(rotation);
    }
}
