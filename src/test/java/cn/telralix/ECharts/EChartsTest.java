/*
 * Robolectric tests that put an ECharts and an ECharts3D component on a recording screen and check
 * what each produces. They cover the JavaScript a chart block builds and the ErrorOccurred event
 * raised in its place, and the settings script that the page clients run ahead of the chart
 * script. They also cover theme clamping, image saving through JsObject, and click events. Screen
 * records every dispatched event as a list of component, name and arguments, so most assertions
 * compare against the latest entry.
 */
package cn.telralix.ECharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Both components on a screen, joined as App Inventor joins them. On this build the platform
// check refuses every chart block, so the page side is driven directly behind it.
@RunWith(RobolectricTestRunner.class)
public class EChartsTest {
    /**
     * Form.dispatchErrorOccurredEvent goes through EventDispatcher back to this method, so errors
     * land here too, as events whose component is the screen and whose name is ErrorOccurred.
     */
    public static class Screen extends Form {
        final List<List<Object>> events = new ArrayList<>();

        @Override
        public void dispatchEvent(Component component, String eventName, Object... args) {
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // addAll on it would throw.
            List<Object> event = new ArrayList<>(Arrays.asList(component, eventName));
            event.addAll(Arrays.asList(args));
            events.add(event);
        }
    }

    private Screen screen;
    private HVArrangement arrangement;
    private ECharts chart;
    private ECharts3D chart3D;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the screen is a live
        // context that views can be built on.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        arrangement = new HVArrangement(screen);
        chart = new ECharts(screen);
        chart3D = new ECharts3D(screen);
    }

    private static YailList list(Object... items) {
        return YailList.makeList(Arrays.asList(items));
    }

    private List<Object> lastEvent() {
        return screen.events.get(screen.events.size() - 1);
    }

    /**
     * Arguments are expected script first, then the component's actual chartScript.
     */
    private void assertRefused(Component component, String script, String chartScript) {
        assertEquals(script, chartScript);
        List<Object> event = lastEvent();
        // The sixth element is the message arguments, which the screen wraps in a list, so it is
        // checked separately; only its first value is compared, against 999.
        assertEquals(Arrays.asList(screen, "ErrorOccurred", component, "showChart", 3300), event.subList(0, 5));
        assertEquals(999, ((List<?>) event.get(5)).get(0));
    }

    // Records the scripts that a page client runs on the page.
    private WebView page(List<String> scripts) {
        // The result callback is never invoked; the test only needs the order in which scripts
        // arrive.
        return new WebView(screen) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
    }

    // A WebView whose background stays white until it is set.
    @Implements(WebView.class)
    public static class ShadowPaintedWebView extends ShadowWebView {
        int color = Color.WHITE;

        @Implementation
        @Override
        protected void setBackgroundColor(int color) {
            this.color = color;
        }
    }

    @Test
    @Config(shadows = ShadowPaintedWebView.class)
    public void initPutsOneWebViewIntoTheArrangement() {
        ViewGroup view = (ViewGroup) arrangement.getView();
        chart.Init(arrangement);
        assertEquals(1, view.getChildCount());
        // Init places the component's own webView, not a wrapper, as the arrangement's child.
        assertSame(chart.webView, view.getChildAt(0));
        assertEquals(Color.WHITE, ((ShadowPaintedWebView) Shadow.extract(chart.webView)).color);

        // Set before Init so that Init applies the transparent background to the new WebView.
        chart3D.TransparentBackground(true);
        chart3D.Init(arrangement);
        // After the second component's Init the arrangement still holds exactly one child.
        assertEquals(1, view.getChildCount());
        assertEquals(Color.TRANSPARENT, ((ShadowPaintedWebView) Shadow.extract(chart3D.webView)).color);
    }

    @Test
    public void barBuildsItsScriptAndIsRefused() {
        chart.Init(arrangement);
        chart.Bar("It's", list("2025", "2026"), list("Q1", "Q2"), list(list(5, 20), list(10, 8)));
        // The title is single-quoted with its apostrophe backslash-escaped ("It's" becomes
        // 'It\'s'), while lists go through toJSONString and come out double-quoted.
        assertRefused(chart, "bar('It\\'s',[\"2025\",\"2026\"],[\"Q1\",\"Q2\"],[[5,20],[10,8]]);", chart.chartScript);
        // No loadUrl call reached the WebView during this test.
        assertNull(shadowOf(chart.webView).getLastLoadedUrl());
    }

    @Test
    public void lineBuildsItsScriptAndIsRefused() {
        // Called without Init, yet the script is still built and the error still raised; the
        // boolean argument is written as a bare true.
        chart.Line("T", list("a"), list("x", "y"), list(list(1.5, 2)), true);
        assertRefused(chart, "line('T',[\"a\"],[\"x\",\"y\"],[[1.5,2]],true);", chart.chartScript);
    }

    @Test
    public void pieBuildsItsScriptAndIsRefused() {
        // A TreeMap fixes key order to name then value, since Map.of has no defined iteration
        // order and the expected JSON string depends on it.
        chart.Pie("P", list("33%", "60%"), list(new TreeMap<>(Map.of("value", 484, "name", "A"))));
        assertRefused(chart, "pie('P',[\"33%\",\"60%\"],[{\"name\":\"A\",\"value\":484}]);", chart.chartScript);
    }

    @Test
    public void gaugeBuildsItsScriptAndIsRefused() {
        chart.Gauge(225, -45, 0, 100, 42.5f);
        // Ints are written without decimals, and the float 42.5f as 42.5.
        assertRefused(chart, "gauge(225,-45,0,100,42.5);", chart.chartScript);
    }

    @Test
    public void surfaceBuildsItsScriptFromPointsOrAnEquationAndIsRefused() {
        chart3D.SimpleSurface("S", list(list(-5, -5, 0.5), list(-4, -5, 0.6)));
        // The points form passes null where the equation goes.
        assertRefused(chart3D, "simple_surface('S',[[-5,-5,0.5],[-4,-5,0.6]], null);", chart3D.chartScript);
        String equation = "{\"x\":{\"min\":-3,\"max\":3,\"step\":0.1},\"y\":{\"min\":-3,\"max\":3,\"step\":0.1},\"z\":\"x*y\"}";
        chart3D.SimpleSurfaceWithEquation("E", equation);
        // The equation form passes null for the points and splices the equation text in unquoted.
        assertRefused(chart3D, "simple_surface('E',null," + equation + ");", chart3D.chartScript);
    }

    @Test
    public void settingsSetBeforeInitReachThePageBeforeTheChartScript() {
        chart.YAxisMin("dataMin");
        chart.ShowValue(false);
        chart.ShowAnimation(true);
        chart3D.YAxisMin("-2");
        // Setting properties before Init raises no event.
        assertEquals(0, screen.events.size());
        chart.Gauge(0, 180, 0, 10, 5);
        List<String> scripts = new ArrayList<>();
        // Swapping in the recording page lets the page client's evaluateJavascript calls be
        // captured.
        chart.webView = page(scripts);
        new EChartsPageClient(chart).onPageFinished(chart.webView, "file:///android_asset/default.html");
        // On page load the settings script runs first and the chart script second.
        assertEquals(Arrays.asList("yAxisMin=dataMin; showValue=false; animation=true;", chart.chartScript), scripts);

        chart3D.SimpleSurface("S", list(list(0, 0, 1)));
        scripts.clear();
        chart3D.webView = page(scripts);
        new ECharts3DPageClient(chart3D).onPageFinished(chart3D.webView, "file:///android_asset/default.html");
        // Only yAxisMin was set on the 3D chart, so this shows the defaults: showValue true,
        // animation false.
        assertEquals(Arrays.asList("yAxisMin=-2; showValue=true; animation=false;", chart3D.chartScript), scripts);
    }

    @Test
    public void themeIndexIsClampedAndRedrawsOnlyOnceInitRan() throws Exception {
        // Reflection is used because themeIndex is private.
        java.lang.reflect.Field themeIndex = ECharts.class.getDeclaredField("themeIndex");
        themeIndex.setAccessible(true);
        chart.ThemeIndex(9);
        // Values are clamped into 1 to 7: 9 becomes 7 and 0 becomes 1.
        assertEquals(7, themeIndex.get(chart));
        chart.ThemeIndex(0);
        assertEquals(1, themeIndex.get(chart));
        chart3D.ThemeIndex(3);
        // Before Init, changing the theme triggers no redraw and so no error event.
        assertEquals(0, screen.events.size());

        chart.Init(arrangement);
        chart.ThemeIndex(2);
        // After Init a theme change attempts a redraw, which is refused; chartScript is still
        // empty because no chart block has run.
        assertRefused(chart, "", chart.chartScript);
        chart3D.Init(arrangement);
        chart3D.ThemeIndex(2);
        assertRefused(chart3D, "", chart3D.chartScript);
    }

    @Test
    public void savedImageIsWrittenUnderAsdAndReported() throws Exception {
        // Read from the test classpath so the decoded bytes can be compared exactly.
        byte[] png = EChartsTest.class.getResourceAsStream("/aiwebres/pie-chart.png").readAllBytes();
        String dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
        chart.Init(arrangement);
        chart.SaveImage("/chart.png");
        // SaveImage only asks the page for its image; the test plays the page's part by calling
        // JsObject.getDataURL itself.
        assertEquals("getDataURL();", shadowOf(chart.webView).getLastEvaluatedJavascript());
        new JsObject(chart).getDataURL(dataUrl);
        // The leading slash in "/chart.png" still puts the file directly under asd().
        File saved = new File(chart.asd(), "chart.png");
        assertEquals(Arrays.asList(chart, "ImageSaved", "file://" + saved.getPath()), lastEvent());
        // Compared through Arrays.toString so a mismatch shows readable byte lists.
        assertEquals(Arrays.toString(png), Arrays.toString(Files.readAllBytes(saved.toPath())));

        chart3D.Init(arrangement);
        chart3D.SaveImage("chart3d.png");
        new JsObject(chart3D).getDataURL(dataUrl);
        assertEquals(Arrays.asList(chart3D, "ImageSaved", "file://" + chart3D.asd() + "/chart3d.png"), lastEvent());
    }

    @Test
    public void anImageThatIsNotBase64RaisesErrorAndNoImageSaved() {
        chart3D.Init(arrangement);
        chart3D.SaveImage("bad.png");
        new JsObject(chart3D).getDataURL("data:image/png;base64,not base64!");
        // Exactly one event: the error, with no ImageSaved after it.
        assertEquals(1, screen.events.size());
        // Errors from decoding are reported under the name GenerateImage rather than SaveImage.
        assertEquals(Arrays.asList(screen, "ErrorOccurred", chart3D, "GenerateImage", 3300), lastEvent().subList(0, 5));
        assertEquals(-1, ((List<?>) lastEvent().get(5)).get(0));
        assertFalse(new File(chart3D.asd(), "bad.png").exists());
    }

    @Test
    public void aClickOnTheChartRaisesClickedOnItsComponent() {
        // The three strings pass straight through, unchanged, as the Clicked event's arguments on
        // the JsObject's component.
        new JsObject(chart).clicked("2025", "Q1", "5");
        assertEquals(Arrays.asList(chart, "Clicked", "2025", "Q1", "5"), lastEvent());
        new JsObject(chart3D).clicked("S", "", "1,2,3");
        assertEquals(Arrays.asList(chart3D, "Clicked", "S", "", "1,2,3"), lastEvent());
    }
}
