/*
 * Has one method that always returns the same fixed two-letter string and keeps no state.
 */
package com.api.oplyticanalytics.sdk;

public class TestAPI {

    public String TestCall(){
        return "da";
    }
}
