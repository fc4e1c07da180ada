/*
 * Callback that receives the path of a tapped video.
 */
package isoft.matrix.gallery.listener;

public interface OnVideoClickListener {
    void onVideoClick(String path);
}
