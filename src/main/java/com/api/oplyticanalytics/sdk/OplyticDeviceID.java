package com.api.oplyticanalytics.sdk;

import java.util.UUID;

/**
 * The id this install uses as its ad device id.
 */
public class OplyticDeviceID {
    public static final UUID uuid = UUID.randomUUID();
}
