/*
 * Singleton enum whose only content is a mutable static string, adScript, which starts empty.
 */
package com.api.oplyticanalytics.sdk;

public enum OplyticAdGenerationStaticScript {
    Instance;
    public static String adScript ="";
}
