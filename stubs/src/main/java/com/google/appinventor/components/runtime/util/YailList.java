/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.runtime.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;

// A list block's value.
public class YailList extends ArrayList<Object> {
    public static YailList makeList(Collection<?> items) {
        YailList list = new YailList();
        list.addAll(items);
        return list;
    }

    // Nested lists become arrays, maps objects, strings quoted.
    public String toJSONString() {
        return new JSONArray(this).toString();
    }
}
