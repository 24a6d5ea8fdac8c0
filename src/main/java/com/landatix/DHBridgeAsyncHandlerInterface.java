package com.landatix;

/**
 * An asynchronous handler: it answers the page later through the response.
 */
public interface DHBridgeAsyncHandlerInterface {
    void callback(String data, DHBridgeHandlerResponse response);
}
