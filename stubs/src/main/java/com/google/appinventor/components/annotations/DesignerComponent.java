/* A stand-in for App Inventor's runtime, the host program that loads this extension. */
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
    int version();
    String versionName() default "";
    String description() default "";
    String helpUrl() default "";
    ComponentCategory category();
    boolean nonVisible() default false;
    String iconName() default "";
}
