/*
 * Callback told whether the view switched to full view.
 */
package isoft.matrix.gallery.listener;

public interface VisibilityListener {
    void onVisibilityChanged(boolean fullView);
}
