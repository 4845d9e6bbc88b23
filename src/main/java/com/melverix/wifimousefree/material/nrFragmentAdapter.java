/*
 * Supplies the pages for the main screen's ViewPager2. It uses four pages, including a TV page,
 * when the device has an IR emitter, and three pages otherwise. createFragment and getItemCount
 * branch on the same flag, so positions and count stay consistent.
 */
package com.melverix.wifimousefree.material;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melverix.wifimousefree.fragment.remoteSmartFragment;
import com.melverix.wifimousefree.fragment.remotedesktopFragment;

public class nrFragmentAdapter extends FragmentStateAdapter {

    private final boolean hasIrEmitter;

    public nrFragmentAdapter(Fragment fragment, boolean hasIrEmitter) {
        super(fragment);
        this.hasIrEmitter = hasIrEmitter;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // With IR, the pages are 0 computers, 1 TV, 2 remoteSmartFragment and 3
        // remotedesktopFragment. Without IR, TV is dropped and the later pages shift down by one.
        if (hasIrEmitter) {
            if (position == 0) {
                return new computerFragment();
            }
            else if (position == 1) {
                return new tvFragment();
            }
            else if (position == 2) {
                return new remoteSmartFragment();
            }
            else if (position == 3) {
                return new remotedesktopFragment();
            }
        }
        else {
            if (position == 0) {
                return new computerFragment();
            }
            else if (position == 1) {
                return new remoteSmartFragment();
            }
            else if (position == 2) {
                return new remotedesktopFragment();
            }

        }

        // Reached only for a position beyond the branches above; it returns a computer page so the
        // result is never null.
        return new computerFragment();
    }

    @Override
    public int getItemCount() {

        if (hasIrEmitter) {
            return 4;
        }
        return 3;
    }
}
