/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.runtime;

import android.view.View;
import android.widget.LinearLayout;

public class HVArrangement {
    private final LinearLayout view;

    public HVArrangement(ComponentContainer container) {
        view = new LinearLayout(container.$context());
    }

    public View getView() {
        return view;
    }
}
