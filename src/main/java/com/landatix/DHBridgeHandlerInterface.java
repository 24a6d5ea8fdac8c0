package com.landatix;

/**
 * A synchronous handler: its return value goes back to the page as the result of the call.
 */
public interface DHBridgeHandlerInterface {
    String callback(String data) throws Exception;
}
