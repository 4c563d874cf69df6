// Stand-in for the Facebook SDK's GraphObject: a JSON object from the graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    protected final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }
}
