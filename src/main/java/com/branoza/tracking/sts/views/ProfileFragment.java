/*
 * Shows the profile menu as a list: once the base fragment has created the view, it takes the
 * entries from a new ProfileMenuItemsData and binds them to the ListView through
 * ProfileListItemAdaptor.
 */
package com.branoza.tracking.sts.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.adapter.ProfileListItemAdaptor;
import com.branoza.tracking.sts.model.ProfileMenuItemsData;

public class ProfileFragment extends AppBaseFragment {

    View view;
    ProfileListItemAdaptor profileListItemAdaptor;
    ListView lst_views;

    @Override
    protected void fragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.view = view;
        ProfileMenuItemsData data = new ProfileMenuItemsData();

        lst_views = (ListView) view.findViewById(R.id.lst_views);
        // nContext is the context field inherited from the base fragment and must be set by the
        // time the view is created.
        profileListItemAdaptor = new ProfileListItemAdaptor(nContext,
                data.getProfileMenues());
        lst_views.setAdapter(profileListItemAdaptor);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.profile_fragment;
    }
}
