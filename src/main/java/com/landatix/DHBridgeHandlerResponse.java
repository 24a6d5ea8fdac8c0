package com.landatix;

/**
 * The answer of an asynchronous handler: data on success, error (not null) on failure.
 */
public interface DHBridgeHandlerResponse {
    void callBack(String data, String error);
}
