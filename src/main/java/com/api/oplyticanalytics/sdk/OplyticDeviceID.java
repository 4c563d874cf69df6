package com.api.oplyticanalytics.sdk;

import java.util.UUID;

/**
 * The ad device id: a random one, new in each process.
 */
public class OplyticDeviceID {
    public static final UUID uuid = UUID.randomUUID();
}
