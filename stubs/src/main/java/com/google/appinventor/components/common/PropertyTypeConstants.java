/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.common;

public class PropertyTypeConstants {
    public static final String PROPERTY_TYPE_BOOLEAN = "boolean";
}
