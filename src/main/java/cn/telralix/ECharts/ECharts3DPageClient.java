package cn.telralix.ECharts;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ECharts3DPageClient extends WebViewClient {
    private ECharts3D chart3D;
    ECharts3DPageClient(ECharts3D chart3D) {
        this.chart3D = chart3D;
    }
    // Once the page is loaded, push the chart settings and then run the chart script
    public final void onPageFinished(WebView view, String url) {
        // Same order as the 2D client: globals before chart script, both queued on the same
        // WebView.
        Log.d("ECharts3D", "onPageFinished");

        // Values are concatenated as raw JavaScript, so each must print as a valid literal.
        String runScript = "yAxisMin=" + chart3D.yAxisMin
                + "; showValue=" + chart3D.showValue
                + "; animation=" + chart3D.showAnimation +";";

        chart3D.webView.evaluateJavascript(runScript, null);
        chart3D.webView.evaluateJavascript(chart3D.chartScript, null);
    }
}
