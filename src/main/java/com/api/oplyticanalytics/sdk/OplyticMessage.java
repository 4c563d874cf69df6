package com.api.oplyticanalytics.sdk;

/**
 * One queued event: its id (the emid sent with it) and the JSON payload to upload. Its type is
 * already in the payload.
 */
public class OplyticMessage {

    private final String id;
    private final String message;

    public OplyticMessage(String id, String type, String message) {
        this.id = id;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
