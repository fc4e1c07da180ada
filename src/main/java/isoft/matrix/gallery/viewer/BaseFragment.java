package isoft.matrix.gallery.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/** Keeps the short accessor names that the fragments call. */
public abstract class BaseFragment extends Fragment {
    public final Context j() {
        return getContext();
    }

    public final FragmentActivity k() {
        return getActivity();
    }

    public final Resources l() {
        return getResources();
    }

    public final FragmentManager m() {
        return getChildFragmentManager();
    }

    public final void n() {
        setHasOptionsMenu(true);
    }
}
