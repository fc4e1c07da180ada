/*
 * Lets a TouchImageView page claim horizontal drags it can still scroll, so the pager moves to
 * another page only when that view cannot scroll further in the drag direction.
 */
package isoft.matrix.gallery.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontally(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
