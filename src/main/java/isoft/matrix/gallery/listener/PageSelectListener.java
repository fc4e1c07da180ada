/*
 * Callback that receives the position of the newly selected page.
 */
package isoft.matrix.gallery.listener;

public interface PageSelectListener {
    void onPageSelected(int position);
}
