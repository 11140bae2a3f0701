/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.runtime;

public class EventDispatcher {
    // Hands the event to the screen that holds the component.
    public static void dispatchEvent(Component component, String eventName, Object... args) {
        component.getDispatchDelegate().dispatchEvent(component, eventName, args);
    }
}
