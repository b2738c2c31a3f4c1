/*
 * Gives its base fragment the panic layout and keeps the created root view in a field; no
 * listeners or data are attached.
 */
package com.branoza.tracking.sts.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.branoza.tracking.sts.R;

public class PanicFragment extends AppBaseFragment {

    View view;
    ImageView img_panic;


    @Override
    protected void fragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.view = view;

    }

    @Override
    protected int fragmentLayout() {
        return R.layout.panic_fragment;
    }
}
