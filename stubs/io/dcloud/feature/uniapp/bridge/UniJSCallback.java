package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback to a page's script (the host program, which no registry serves; the
 * host hands it in). invoke answers once; invokeAndKeepAlive answers and keeps the callback for more answers.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
