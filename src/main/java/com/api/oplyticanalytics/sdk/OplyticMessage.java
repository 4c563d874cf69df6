package com.api.oplyticanalytics.sdk;

/**
 * One queued event: its id (the emid sent with it), its type and the JSON payload to upload.
 */
public class OplyticMessage {

    private final String id;
    private final String type;
    private final String message;

    public OplyticMessage(String id, String type, String message) {
        this.id = id;
        this.type = type;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
