/*
 * Runs on the UI thread after an image file is written, passing its saved path to the 2D or 3D
 * chart's ImageSaved method.
 */
package cn.telralix.ECharts;

final class ImageSavedTask implements Runnable {
    private JsObject owner;
    private String path;

    ImageSavedTask(JsObject owner, String path) {
        this.owner = owner;
        this.path = path;
    }
    @Override
    public final void run() {
        if (owner.is3D)
            owner.parent3D.ImageSaved(path);
        else
            owner.parent.ImageSaved(path);
    }
}
