/*
 * Carries one chart click's series name, data name and value onto the UI thread, where run
 * forwards them to the owning chart's Clicked method.
 */
package cn.telralix.ECharts;

final class ClickedTask implements Runnable {
    private JsObject owner;
    private String seriesName, dataName, dataValue;

    ClickedTask(JsObject owner, String seriesName, String dataName, String dataValue) {
        this.owner = owner;
        this.seriesName = seriesName;
        this.dataName = dataName;
        this.dataValue = dataValue;
    }

    @Override
    public final void run() {
        // Only the parent matching is3D is set; the other is null.
        if (owner.is3D)
            owner.parent3D.Clicked(seriesName, dataName, dataValue);
        else
            owner.parent.Clicked(seriesName, dataName, dataValue);
    }
}
