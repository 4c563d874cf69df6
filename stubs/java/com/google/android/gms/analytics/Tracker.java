// Stand-in for Google Analytics' Tracker: keeps every hit it is sent, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
