/*
 * Builds the array of view and transition-name pairs for a shared-element activity transition. It
 * adds the window's status bar background when asked, the navigation bar background when present,
 * and then the caller's own pairs.
 */
package com.melverix.wifimousefree.util;

import android.app.Activity;
import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean includeStatusBar, Pair... otherParticipants) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;

        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }

        View navigationBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Only add non-null entries.
        List participants = new ArrayList(3);

        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navigationBar, participants);

        // A single null vararg arrives as a one-element array holding null and is skipped; any
        // other array is appended as given.
        if (otherParticipants != null && !(otherParticipants.length == 1 && otherParticipants[0] == null)) {
            // Add non-null other participants.
            participants.addAll(Arrays.asList(otherParticipants));
        }

        return (Pair<View, String>[]) participants.toArray(new Pair[participants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        // Each bar is paired with its own transition name, and the transition matches it by that
        // name.
        participants.add(new Pair(view, view.getTransitionName()));
    }
}
