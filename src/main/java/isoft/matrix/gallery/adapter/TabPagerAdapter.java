package isoft.matrix.gallery.adapter;

import android.support.v4.app.f;
import android.support.v4.app.k;
import android.support.v4.app.o;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists. a(f, String) appends to both, so index i gives a
 * fragment and its title.
 */
public final class TabPagerAdapter extends o {
    private final List<f> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public void a(f fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public TabPagerAdapter(k manager) {
        super(manager);
    }

    public f a(int i) {
        return fragments.get(i);
    }

    public int b() {
        return fragments.size();
    }

    public CharSequence b(int i) {
        return titles.get(i);
    }
}
