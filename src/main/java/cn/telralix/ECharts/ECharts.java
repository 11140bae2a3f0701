/*
 * Draws ECharts charts inside an App Inventor arrangement by hosting a WebView that loads a themed
 * HTML page from the extension's assets. Init must run first: it puts a fresh WebView into the
 * arrangement. Bar, Line, Pie and Gauge each build a JavaScript call string in chartScript, then
 * reload the themed page through showChart. Settings such as theme, Y axis minimum, value labels
 * and animation live in fields whose setters redraw only after Init. Drawing is refused with an
 * error event when the build-server check made at construction fails.
 */
package cn.telralix.ECharts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesAssets;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.PropertyTypeConstants;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Base64;

@DesignerComponent(version = 1,
        versionName = "1.0",
        description = "使用AppInventor2布局进行展示的图表拓展，基于<a href=\"https://echarts.apache.org/\" target=\"_blank\">ECharts</a>强大的js图表库开发，持续提供酷炫实用的图表展示。",
        helpUrl = "https://www.charts-platform.example/reference/extensions/ECharts.html",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/pie-chart.png")
@SimpleObject(external = true)
@UsesAssets(fileNames = "chart.js," +
        "dark.html," +
        "dark.js," +
        "default.html," +
        "echarts.min.js," +
        "infographic.html," +
        "infographic.js," +
        "macarons.html," +
        "macarons.js," +
        "roma.html," +
        "roma.js," +
        "shine.html," +
        "shine.js," +
        "vintage.html," +
        "vintage.js," +
        "echarts-gl.min.js,"
)
public class ECharts extends AndroidNonvisibleComponent implements Component {

    /**
     * Used as the context for the WebView created in Init.
     */
    Activity activity;
    /**
     * Null until Init runs; showChart and SaveImage use it directly, so Init has to come first.
     */
    WebView webView;
    /**
     * Holds the name from SaveImage with one leading slash removed; it is package-visible, so
     * other classes in this package can read it.
     */
    String imagePath;
    /**
     * The last JavaScript call built by a chart method, such as bar('Sales',["A"],["Q1"],[[5]]);.
     * It is stored here rather than run.
     */
    String chartScript = "";
    /**
     * One-based, matching the ThemeIndex numbering; showChart subtracts one to index themeNames.
     */
    private int themeIndex = 1;
    /**
     * Set by Init; the property setters take a non-null value as the sign that a WebView exists,
     * and redraw only then.
     */
    private HVArrangement arrangement = null;

    /**
     * Order defines the theme numbers: entry n-1 is theme n, and each name plus ".html" is the
     * asset page that gets loaded.
     */
    private String[] themeNames = {
            "default",
            "dark",
            "macarons",
            "roma",
            "shine",
            "vintage",
            "infographic"};

    /**
     * Kept as text, so a number, dataMin or null can be passed on unchanged.
     */
    String yAxisMin = "null";
    boolean showValue = true;
    boolean showAnimation = false;
    private boolean transparentBackground = false;

    /**
     * One client instance is created with the component and reused for every page load.
     */
    private EChartsPageClient webViewClient = new EChartsPageClient(this);
    /**
     * Fixed once in the constructor; showChart checks it before each draw.
     */
    private boolean platformVerified = false;

    public ECharts(ComponentContainer container) {
        super(container.$form());
        activity = container.$context();
        context = container.$context();
        platformVerified = verifyPlatform();
        Log.d("ECharts", "ECharts extension Created");
    }

    /**
     * Reads the static RENDEZVOUS_SERVER field of App Inventor's YaVersion class by reflection.
     * Any failure, such as the class or field being absent, yields false.
     */
    private static boolean verifyPlatform() {
        try {
            // 检查编译服务器地址是否属于本平台
            Field field = Class.forName("com.google.appinventor.components.common.YaVersion")
                    .getField("RENDEZVOUS_SERVER");
            String serverString = (String) field.get(null);
            // Passes only for a non-null value containing the expected host text; a null value
            // takes the failure branch.
            if (serverString != null && serverString.contains("charts-platform.example")) {
                Log.i("ECharts", "平台验证通过: " + serverString);
                return true;
            } else {
                Log.e("ECharts", "平台验证失败: " + serverString);
                return false;
            }
        } catch (Exception e) {
            Log.e("ECharts", "平台验证异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Reports through the form's error event under error number 3300, passing the local code, the
     * component name and the message as arguments.
     */
    protected void formError(String methodName, int messageCode, String message) {
        form.dispatchErrorOccurredEvent(this, methodName, 3300, new Object[]{messageCode, "ECharts", message});
    }

    // 转义文本，使其可安全放入 JS 单引号字符串
    private static String escapeJsString(String text) {
        // Backslashes are escaped first so the ones added before quotes are not doubled again;
        // Q1's becomes Q1\'s. A null title returns null, which the string concatenation in the
        // chart methods turns into the text null.
        if (text == null) return null;
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @SimpleFunction(description = "图表拓展初始化。参数是布局对象，指示图表显示的位置。")
    public void Init(HVArrangement arrangement) {
        // Stored before the view work so later setters know they may redraw.
        this.arrangement = arrangement;
        ViewGroup layout = (ViewGroup) arrangement.getView();
        // Clears whatever the arrangement held, so calling Init again replaces the previous chart
        // view.
        layout.removeAllViews();
        webView = new WebView(activity);
        // Transparency is read only here, so setting TransparentBackground after Init does not
        // change the current WebView.
        if (transparentBackground) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            Drawable background = webView.getBackground();
            // Fading the background drawable as well, when there is one, keeps a default fill from
            // showing through.
            if (background != null) {
                background.setAlpha(0);
            }
        }

        layout.addView(webView);
    }

    private void showChart() {
        // 平台验证
        if (!platformVerified) {
            // Code 999 marks a failed build-server check; no page is loaded.
            formError("showChart", 999, "温馨提示: 此组件仅限 https://www.charts-platform.example 平台使用！访问网址，联系客服可购买无限制版本。");
            return;
        }

        // Client, settings and the JavaScript bridge are applied on every draw, before loading, so
        // the page can reach JsObject under the name ECHARTS.
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsObject(this), "ECHARTS");

        try {
            // ThemeIndex keeps themeIndex within 1..7, so theme 2 loads dark.html; a failed asset
            // lookup is reported with code -2.
            webView.loadUrl(form.getAssetPathForExtension(this, themeNames[themeIndex - 1] + ".html"));
        } catch (IOException e) {
            formError("showChart", -2, e.getMessage());
        }
    }

    @SimpleFunction(description = "画柱状图。title：标题，文本； legends: 图例，列表； labels: 标签，列表; datas: 数据，二维列表。")
    public void Bar(String title, YailList legends, YailList labels, YailList datas) {
        // Lists go in as JSON, so legends ["A","B"], labels ["Q1"] and data [[5],[7]] give
        // bar('Sales',["A","B"],["Q1"],[[5],[7]]);. Only the title needs escaping, because it sits
        // inside single quotes.
        chartScript = "bar('" + escapeJsString(title) + "'," + legends.toJSONString() + "," + labels.toJSONString() + "," + datas.toJSONString() + ");";
        showChart();
    }

    @SimpleFunction(description = "画折线图。title：标题，文本； legends: 图例，列表； labels: 标签，列表; datas: 数据，二维列表；smooth：是否平滑。")
    public void Line(String title, YailList legends, YailList labels, YailList datas, boolean smooth) {
        // Same shape as Bar, with the smooth flag appended as the literal true or false.
        chartScript = "line('" +
                escapeJsString(title) + "'," +
                legends.toJSONString() + "," +
                labels.toJSONString() + "," +
                datas.toJSONString() + "," +
                smooth +
                ");";
        showChart();
    }

    @SimpleFunction(description = "画饼图。title：标题，文本； radius：半径，列表，如['33%','60%']-空心饼图，['60%']-实心饼图； data：{value,name}字典列表，例如 [ { value: 484, name: '项目1' },{ value: 300, name: '项目2' } ]")
    public void Pie(String title, YailList radius, YailList data) {
        // A radius of ["33%","60%"] draws a ring and ["60%"] a full pie; data is a list of
        // value/name dictionaries serialized as JSON.
        chartScript = "pie('" +
                escapeJsString(title) + "'," +
                radius.toJSONString() + "," +
                data.toJSONString() +
                ");";
        showChart();
    }

    @SimpleFunction(description = "画仪表图。startAngle：起始角度； endAngle：结束角度； min：最小值； max：最大值； value：当前值。")
    public void Gauge(int startAngle, int endAngle, int min, int max, float value) {
        // Numbers are concatenated directly, so Gauge(225,-45,0,100,72.5) gives
        // gauge(225,-45,0,100,72.5);.
        chartScript = "gauge(" + startAngle + "," + endAngle + "," + min + "," + max + "," + value + ");";
        showChart();
    }

    @SimpleFunction(description = "将图表作为图像保存到 ASD 目录。")
    public void SaveImage(String filename) {
        imagePath = filename;
        // Only one leading slash is removed: /pics/a.png becomes pics/a.png.
        if (imagePath.startsWith("/")) imagePath = imagePath.substring(1);
        // The result callback is null, so no data URL comes back here; this call only asks the
        // page to run getDataURL().
        webView.evaluateJavascript("getDataURL();", null);
    }

    @SimpleEvent(description = "图片保存完成时触发，参数为图片路径（保存失败时不触发）")
    public void ImageSaved(String path) {
        EventDispatcher.dispatchEvent(this, "ImageSaved",
                "file://" + path);
    }

    @SimpleEvent(description = "图表被点击时触发。参数 legend: 当前被点击的图例； label: 当前被点击的标签; data: 当前被点击的数据。")
    public void Clicked(String legend, String label, String data) {
        EventDispatcher.dispatchEvent(this, "Clicked", legend, label, data);
    }

    @SimpleProperty(description = "主题设置，数字：1 default, 2 dark, 3 macarons, 4 roma, 5 shine, 6 vintage, 7 infographic")
    public void ThemeIndex(int theme) {
        // Clamps to 1..themeNames.length: 0 becomes 1 and 9 becomes 7.
        if (theme <= 0) theme = 1;
        if (theme > themeNames.length) theme = themeNames.length;
        this.themeIndex = theme;
        // Before Init there is no WebView, so the value is only stored.
        if (arrangement != null) showChart();
    }

    @SimpleProperty(description = "Y轴刻度最小显示值：一个数字 - Y轴从该数字开始，或 'dataMin' - 取数据中最小值 或 'null' - 自动计算")
    public void YAxisMin(String s) {
        yAxisMin = s;
        if (arrangement != null) showChart();
    }

    @SimpleProperty(description = "是否显示数字提示。")
    public void ShowValue(boolean show) {
        this.showValue = show;
        if (arrangement != null) showChart();
    }

    @SimpleProperty(description = "动画是否开启。")
    public void ShowAnimation(boolean show) {
        this.showAnimation = show;
        if (arrangement != null) showChart();
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_BOOLEAN,
            defaultValue = "False")
    @SimpleProperty(
            category = PropertyCategory.APPEARANCE,
            description = "背景是否透明，需在Init初始化之前设置。",
            userVisible = false)
    public void TransparentBackground(boolean isTransparent) {
        // Only stored; Init applies it.
        this.transparentBackground = isTransparent;
    }

    private Context context;

    /**
     * Decodes Base64 text and writes the bytes to targetFileName, replacing any existing file. It
     * returns false for null input, and any decoding or write failure is reported with code -1 and
     * also returns false. The input must not keep a data-URL prefix, since the basic decoder
     * rejects characters outside the Base64 alphabet.
     */
    public boolean GenerateImage(String imageData, String targetFileName) {
        if (imageData == null) {
            return false;
        }

        Base64.Decoder decoder = Base64.getDecoder();

        try {
            // Base64 解码
            byte[] b = decoder.decode(imageData);

            // 处理数据
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }

            // 保存图片
            try (OutputStream out = new FileOutputStream(targetFileName)) {
                // Try-with-resources closes the stream even if the write throws.
                out.write(b);
                out.flush();
            }

            return true;

        } catch (Exception e) {
            formError("GenerateImage", -1, e.getMessage());
            return false;
        }
    }

    public String asd() {
        String defaultDir;
        // On Android 10 (API 29) and later, the app-specific external files folder is returned as
        // is; on older versions, its AppInventor subfolder is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            defaultDir = context.getExternalFilesDir(null).getPath();
        } else {
            defaultDir = context.getExternalFilesDir(null).getPath() + "/AppInventor";
        }
        return defaultDir;
    }
}
