/*
 * Gives the ViewPager2 three pages, each built fresh by position: 1 discovery, 2 account, any
 * other the devices page.
 */
package com.melverix.wifimousefree.material;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melverix.wifimousefree.material.account.accountFragment;
import com.melverix.wifimousefree.material.discovery.discoveryFragment;

/**
 * The launcher's three bottom tabs: devices, discovery and account.
 */
public class BottomFragmentAdapter extends FragmentStateAdapter {

    public BottomFragmentAdapter(FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 1) {
            return new discoveryFragment();
        } else if (position == 2) {
            return new accountFragment();
        }
        // Position 0, and any position outside 1 and 2, gets the devices page.
        return new mainFragment();
    }

    @Override
    public int getItemCount() {
        // Must match the positions createFragment tells apart.
        return 3;
    }
}
