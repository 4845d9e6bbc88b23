/*
 * Hosts the device tabs of the main screen and its header buttons. onViewCreated checks for an IR
 * emitter, which decides whether a TV tab is included. It then builds an nrFragmentAdapter and a
 * title array of matching length for the ViewPager2 and TabLayoutMediator. On each page selection,
 * updatePageLifecycle caps the selected child at RESUMED and the others at STARTED, and notifies a
 * page that implements VisibilityListener. Header click handlers are attached 400 ms after view
 * creation by processViewEvent.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.activity.AboutActivity;
import com.melverix.wifimousefree.activity.SetupActivity;
import com.melverix.wifimousefree.util.DelayedTask;

public class mainFragment extends Fragment {

    private View iv_reddit;
    private View iv_twitter;
    private View iv_menu;

    private nrFragmentAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_devices, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TabLayout tab = view.findViewById(R.id.device_tab);
        ViewPager2 viewPager = view.findViewById(R.id.viewpager);

        iv_reddit = view.findViewById(R.id.iv_reddit);
        iv_twitter = view.findViewById(R.id.iv_twitter);
        iv_menu = view.findViewById(R.id.iv_menu);

        ConsumerIrManager irService = (ConsumerIrManager) requireActivity().getSystemService(Context.CONSUMER_IR_SERVICE);
        // A null manager and a device without an emitter both lead to the three-tab layout.
        boolean isRemote = (irService != null && irService.hasIrEmitter());

        adapter = new nrFragmentAdapter(this, isRemote);

        // titles must line up position for position with nrFragmentAdapter.createFragment. With IR
        // there are 4 entries (computers, TV, remote, RDP); without IR there are 3.
        String[] titles;
        if (isRemote) {
            titles = new String[]{ getString(R.string.computers),
                    getString(R.string.TV),
                    getString(R.string.remote),
                    getString(R.string.RDP)};
        }
        else {
            titles = new String[]{ getString(R.string.computers),
                    getString(R.string.remote),
                    getString(R.string.RDP)};
        }


        viewPager.setAdapter(adapter);
        // The remote page (at most page 2) exists before it is selected, so updatePageLifecycle reaches it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                updatePageLifecycle(position);
            }
        });

        new TabLayoutMediator(tab, viewPager,
                (tabLayout, position) -> tabLayout.setText(titles[position])
        ).attach();

        // Listeners are attached only after this 400 ms delay, so taps on the header icons before
        // then do nothing, and iv_menu becomes visible at that point too.
        DelayedTask.run(400, this::processViewEvent);
    }

    private void processViewEvent() {

        // If no activity can handle the link, the exception is swallowed and the tap does nothing.
        iv_reddit.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.reddit.com/r/exampleapp"));
                startActivity(intent);
            }
            catch (Exception ignored) {}
        });

        iv_twitter.setOnClickListener(v -> {
            try {

                //try to open native Twitter apps
                requireActivity().getPackageManager().getPackageInfo(
                        "com.twitter.android", 0);

                // Reached only when getPackageInfo found the native app. Otherwise its
                // NameNotFoundException jumps to the catch, which opens the web profile instead.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/exampleapp"));
                    startActivity(intent);
                }
                catch (Exception ignored) {}
            }
        });

        iv_menu.setVisibility(View.VISIBLE);
        iv_menu.setOnClickListener(v -> {

            PopupMenu popup = new PopupMenu(requireActivity(), iv_menu);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());

            // Setting the listener after show() still works, because it is only consulted when an
            // item is tapped.
            popup.show();

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {

                if (item.getItemId() == R.id.action_share) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = getString(R.string.sharesentence) + " https://play.google.com/store/apps/details?id=com.melverix.wifimousefree";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent,null));
                }
                else if (item.getItemId() == R.id.action_about) {
                    Intent i = new Intent(getActivity(), AboutActivity.class);
                    startActivity(i);
                }
                else if (item.getItemId() == R.id.action_rate) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.melverix.wifimousefree"));
                    startActivity(marketIntent);
                }
                else if (item.getItemId() == R.id.action_darkmode) {

                    // Toggles between forced night and forced day. From follow-system or any other
                    // mode, the first tap forces night. setDefaultNightMode recreates started
                    // activities to apply the change.
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                    else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                }
                else if (item.getItemId() == R.id.action_setup) {
                    Intent setupIntent = new Intent(getActivity(), SetupActivity.class);
                    startActivity(setupIntent);
                }

                // Returning false reports the click as not consumed; each branch has already acted
                // by this point.
                return false;
            });

        });

    }

    /**
     * Builds one child-fragment transaction and commits it synchronously. Pages not yet created
     * have no fragment under their tag and are skipped; the "f" + i lookup holds because the
     * adapter's item IDs equal positions.
     */
    private void updatePageLifecycle(int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        for (int i = 0; i < adapter.getItemCount(); i++) {

            Fragment f = fm.findFragmentByTag("f" + i); // ViewPager2 tags its fragments "f" + position
            if (f != null) {
                // Capping the other pages at STARTED pauses them, so only the visible page stays
                // RESUMED.
                if (i == position) {
                    ft.setMaxLifecycle(f, Lifecycle.State.RESUMED);

                    if (f instanceof VisibilityListener) {
                        ((VisibilityListener) f).onVisibleToUser();
                    }
                }
                else {
                    ft.setMaxLifecycle(f, Lifecycle.State.STARTED);
                }
            }
        }

        //allow commit even after the state is saved
        ft.commitNowAllowingStateLoss();
    }
}
