/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.common;

public class YaVersion {
    // The build server that built this app: this machine, never the platform's.
    public static final String RENDEZVOUS_SERVER = "localhost";
}
