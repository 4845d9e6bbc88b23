/*
 * Holds the feature bar's page fragments in a list that ViewPager2 reads through this adapter.
 * Pages must be added with addFragment, and each position then yields the very instance that was
 * added rather than a newly built one.
 */
package com.melverix.wifimousefree.material;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of controlActivity's feature bar, in the order they are added.
 */
public class computerControlFragmentAdapter extends FragmentStateAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public computerControlFragmentAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        // The new page is always the last one, so its position is the new size minus one; for
        // example, the third page added is announced at position 2.
        notifyItemInserted(mFragments.size() - 1);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }
}
