/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.runtime;

import android.app.Activity;

public interface ComponentContainer {
    Activity $context();

    Form $form();
}
