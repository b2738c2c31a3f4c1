/*
 * Base fragment that inflates the layout id from fragmentLayout in onCreateView, then passes the
 * created view to fragmentViewCreated. Subclasses supply these two methods instead of overriding
 * the lifecycle. onAttach stores the context and the shared MyToast in protected fields before any
 * view callback of the subclass runs.
 */
package com.branoza.tracking.sts.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.tracking.sts.Utils.MyToast;

/**
 * Base of the app's fragments: inflates fragmentLayout() and hands the view to
 * fragmentViewCreated.
 */
public abstract class AppBaseFragment extends Fragment {

    protected Context nContext;
    protected MyToast nMyToast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        nContext = context;
        nMyToast = MyToast.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(fragmentLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentViewCreated(view, savedInstanceState);
    }

    protected abstract void fragmentViewCreated(View view, @Nullable Bundle savedInstanceState);

    protected abstract int fragmentLayout();
}
