/*
 * Holds a stream-type value and its producer so the setStreamType call can be queued as a Runnable
 * and made when run is invoked.
 */
package com.tencent.liteav.videoproducer.producer;

final class StreamTypeRunnable implements Runnable {
    private final VideoProducerImpl           producer;
    private final VideoProducerDef.StreamType streamType;

    private StreamTypeRunnable(VideoProducerImpl producer, VideoProducerDef.StreamType streamType) {
        this.producer = producer;
        this.streamType = streamType;
    }

    public static Runnable create(VideoProducerImpl producer, VideoProducerDef.StreamType streamType) {
        return new StreamTypeRunnable(producer, streamType);
    }

    @Override
    public final void run() {
        // Running it again repeats the same call with the same value.
        producer.setStreamType(streamType);
    }
}
