/*
 * Bridge that the chart page's JavaScript calls into; each instance serves one chart, 2D or 3D,
 * fixed at construction by is3D. WebView runs these callbacks off the UI thread, so results go
 * back through the activity's runOnUiThread as task objects.
 */
package cn.telralix.ECharts;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JsObject {
    final ECharts parent;
    final ECharts3D parent3D;
    private final Activity activity;
    final boolean is3D;

    public JsObject(ECharts parent) {
        this.parent = parent;
        this.parent3D = null;
        this.activity = parent.activity;
        this.is3D = false;
    }

    public JsObject(ECharts3D parent3D) {
        this.parent = null;
        this.parent3D = parent3D;
        this.activity = parent3D.activity;
        this.is3D = true;
    }

    // Receives the chart as a PNG data URL, writes it to disk and reports the saved path on the UI thread
    @JavascriptInterface
    public void getDataURL(String dataUrl) {
        String imageFullPath;
        boolean imageSaved;

        if (is3D)
            imageFullPath = parent3D.asd() + "/" + parent3D.imagePath;
        else
            imageFullPath = parent.asd() + "/" + parent.imagePath;

        // Strips the PNG data URL prefix to leave the bare base64 payload for GenerateImage.
        String encodedImage = dataUrl.replace("data:image/png;base64,", "");

        if (is3D)
            imageSaved = parent3D.GenerateImage(encodedImage, imageFullPath);
        else
            imageSaved = parent.GenerateImage(encodedImage, imageFullPath);

        // When GenerateImage returns false, no callback is posted.
        if (imageSaved)
            activity.runOnUiThread(new ImageSavedTask(this, imageFullPath));
    }

    @JavascriptInterface
    public void clicked(String seriesName, String dataName, String dataValue) {
        activity.runOnUiThread(new ClickedTask(this, seriesName, dataName, dataValue));
    }
}
