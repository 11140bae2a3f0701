/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.annotations;

public enum PropertyCategory {
    APPEARANCE, BEHAVIOR
}
