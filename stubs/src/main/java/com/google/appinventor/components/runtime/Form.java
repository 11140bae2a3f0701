/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.runtime;

import android.app.Activity;

import java.io.IOException;
import java.util.Arrays;

// A screen: the activity that holds the components and receives their events.
public class Form extends Activity implements Component, ComponentContainer {
    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    @Override
    public Form getDispatchDelegate() {
        return this;
    }

    public String getAssetPathForExtension(Component component, String asset) throws IOException {
        return "file:///android_asset/" + asset;
    }

    // Raises the screen's ErrorOccurred event (component, functionName, errorNumber, message).
    public void dispatchErrorOccurredEvent(Component component, String functionName, int errorNumber,
                                           Object... messageArgs) {
        EventDispatcher.dispatchEvent(this, "ErrorOccurred", component, functionName, errorNumber,
                Arrays.asList(messageArgs));
    }

    // The screen's event blocks: a screen overrides this to handle its components' events.
    public void dispatchEvent(Component component, String eventName, Object... args) {
    }
}
