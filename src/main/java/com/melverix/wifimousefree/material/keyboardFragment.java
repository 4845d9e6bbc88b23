/*
 * Mirrors typing in a local text field to the remote computer through a sender. A TextWatcher
 * compares the text before and after each edit and sends only the newly appended characters.
 * Enter, Backspace and IME actions are sent as the named keys RTN and BAS. The soft keyboard is
 * shown on resume and hidden on pause. It can also be toggled by "show" and "hide" messages on the
 * activity-scoped SharedViewModel, or shown with the popup button. show_keyboard clears the field,
 * so each session starts diffing from an empty string.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.TypeEditText;
import com.melverix.wifimousefree.util.sender;

public class keyboardFragment extends Fragment {

    private InputMethodManager imm;

    private sender senderImp;

    private TypeEditText et_input;

    /**
     * Holds the text as it was before the current edit; beforeTextChanged sets it and
     * afterTextChanged compares against it.
     */
    private String last_input = "";

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            last_input = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (senderImp != null) {

                String curr_input = s.toString();
                if (curr_input.equals(last_input)) {
                    return ; //do nothing
                }

                // delta is the length of the common prefix. For last "hel" and current "help" it
                // is 3, so substring(3) sends "p".
                int delta = string_compare(curr_input, last_input);

                //user add new string
                if (curr_input.length() > last_input.length()){
                    String upd = curr_input.substring(delta);
                    senderImp.send_string_keys(upd);
                }

                last_input = curr_input;
            }
        }
    };

    public keyboardFragment () {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_keyboard, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns the index of the first differing character, or the shorter length when one string is
     * a prefix of the other. For example, ("abc","abd") gives 2 and ("abc","ab") gives 2.
     */
    private int string_compare (String s1, String s2) {

        int min = Math.min(s1.length(), s2.length());
        for (int i = 0; i < min; i ++) {
            if (s1.charAt(i) != s2.charAt(i)) {
                return i;
            }
        }

        return min;
    }

    private void show_keyboard() {
        et_input.requestFocus();
        // setText fires the watcher, but shrinking text sends nothing, so clearing the field types
        // nothing remotely. Resetting last_input keeps the next diff starting from empty.
        et_input.setText("");
        last_input = "";
        imm.showSoftInput(et_input, 0);
    }

    private void hide_keyboard() {
        et_input.clearFocus();
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
    }

    @Override
    public void onPause() {

        hide_keyboard();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        show_keyboard();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        SharedViewModel sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);

        sharedViewModel.getMessage().observe(getViewLifecycleOwner(), s -> {

            // Any message other than "show" or "hide" is ignored.
            if (s.equals("show")) {
                show_keyboard();
            }
            else if (s.equals("hide")) {
                hide_keyboard();
            }
        });

        // senderImp is created only here, after the view exists; keys arriving before this point
        // meet the null checks and are dropped.
        int sys = ((rmapplication) requireActivity().getApplication()).getComputerSystem();

        senderImp = new sender(getActivity(), sys);

        ImageButton showbt = view.findViewById(R.id.bt_popup);
        showbt.setOnClickListener(v -> show_keyboard());

        et_input = view.findViewById(R.id.et_input);
        et_input.addTextChangedListener(watcher);

        et_input.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Done, Send, Go and Next all become a Return key on the computer. Returning true
            // stops the IME's default action, such as moving focus.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (senderImp != null) {
                    senderImp.send_key("RTN");
                }
                handled = true;
            }
            return handled;
        });

        // These callbacks come from TypeEditText; each sends one named key, RTN or BAS,
        // independent of the field's text.
        et_input.setOnSpecialKeyDetectListener(new TypeEditText.OnSpecialKeyDetectListener() {

            @Override
            public void onEnterPressed() {

                if (senderImp != null) {
                    senderImp.send_key("RTN");
                }
            }

            @Override
            public void onBackspacePressed() {

                if (senderImp != null) {
                    senderImp.send_key("BAS");
                }
            }
        });

    }
}
