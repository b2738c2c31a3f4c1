/*
 * Stand-in for the SpaceTabLayout library, which no package registry serves: a bar of three tabs
 * under a ViewPager. initialize() puts the fragments in the pager, setTab*Icon() sets the icons and
 * a tap on a tab shows its page.
 */
package eu.long1.spacetablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class SpaceTabLayout extends LinearLayout {

    private final ImageView[] tabs = new ImageView[3];

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new ImageView(context);
            tabs[i].setPadding(padding, padding, padding, padding);
            addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void initialize(final ViewPager viewPager, FragmentManager fragmentManager, final List<Fragment> fragments) {
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    public void setTabOneIcon(int resId) {
        tabs[0].setImageResource(resId);
    }

    public void setTabTwoIcon(int resId) {
        tabs[1].setImageResource(resId);
    }

    public void setTabThreeIcon(int resId) {
        tabs[2].setImageResource(resId);
    }
}
