package cn.telralix.ECharts;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EChartsPageClient extends WebViewClient {
    private ECharts chart;
    EChartsPageClient(ECharts chart) {
        this.chart = chart;
    }
    // Once the page is loaded, push the chart settings and then run the chart script
    public final void onPageFinished(WebView view, String url) {
        // Settings are assigned as page globals first so the chart script, queued after, can read
        // them.
        String initScript = "yAxisMin=" + chart.yAxisMin
                + "; showValue=" + chart.showValue
                + "; animation=" + chart.showAnimation +";";

        chart.webView.evaluateJavascript(initScript, null);
        chart.webView.evaluateJavascript(chart.chartScript, null);
    }
}
