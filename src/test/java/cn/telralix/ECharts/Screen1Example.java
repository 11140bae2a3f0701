/*
 * Runs a sample screen that puts both charts in one arrangement, draws a bar chart and a surface,
 * and prints each event to standard output instead of handling it.
 */
package cn.telralix.ECharts;

import android.os.Bundle;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

// The example screen, run as App Inventor runs a screen: mvn test -Dtest=Screen1Example
@RunWith(RobolectricTestRunner.class)
public class Screen1Example {
    public static class Screen1 extends Form {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            HVArrangement arrangement = new HVArrangement(this);
            // The arrangement's view becomes the content, and both Init calls come before any
            // chart block, matching the order the component tests use.
            setContentView(arrangement.getView());
            ECharts chart = new ECharts(this);
            ECharts3D chart3D = new ECharts3D(this);
            chart.Init(arrangement);
            chart3D.Init(arrangement);
            // Two rows of three values, matching the two entries of the first list and the three
            // of the second.
            chart.Bar("Sales", list("2025", "2026"), list("Q1", "Q2", "Q3"),
                    list(list(5, 20, 36), list(10, 8, 25)));
            // Four points, each written as x, y, z.
            chart3D.SimpleSurface("Surface", list(list(0, 0, 1), list(1, 0, 2), list(0, 1, 2), list(1, 1, 3)));
        }

        @Override
        public void dispatchEvent(Component component, String eventName, Object... args) {
            // Errors arrive with the screen as component, so they print as Screen1.ErrorOccurred
            // with their arguments.
            System.out.println(component.getClass().getSimpleName() + "." + eventName + " " + Arrays.toString(args));
        }

        private static YailList list(Object... items) {
            return YailList.makeList(Arrays.asList(items));
        }
    }

    @Test
    public void run() {
        // Has no assertions: it passes unless creating the screen throws.
        Robolectric.setupActivity(Screen1.class);
    }
}
