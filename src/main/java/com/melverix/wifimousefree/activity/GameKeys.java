/*
 * Lets the user bind on-screen slots to keys by tapping a slot and then a key, and stores each
 * binding as text in sharedData preferences. Tapping one of the ten slot buttons makes it the
 * current slot in bt_last and moves the first marker image onto it. It then looks up the key text
 * already stored for that slot and, through findWhichButton, either moves the second marker onto
 * the matching key or hides it. Tapping any other registered key while a slot is current moves the
 * second marker onto that key and saves the key's text under that slot's preference name. Key taps
 * before any slot is chosen do nothing.
 */
package com.melverix.wifimousefree.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sharedData;

public class GameKeys extends AppCompatActivity  implements View.OnClickListener {
    /**
     * Each of these is cast to Button when looked up, so the matching layout view must be a
     * Button. The ten cus, big and cus-arrow fields are the bindable slots; the rest are keys a
     * slot can be bound to.
     */
    private Button bt_a,bt_b,bt_c,bt_d,bt_e,bt_f,bt_g,bt_h,bt_i,bt_j,bt_k,bt_l,bt_m,bt_n,bt_o,
            bt_p,bt_q,bt_r,bt_s,bt_t,bt_u,bt_v,bt_w,bt_x,bt_y,bt_z,bt_0,bt_1,bt_2,bt_3,bt_4,
            bt_5,bt_6,bt_7,bt_8,bt_9,bt_mouseleft,bt_mouseright,bt_esc,bt_shift,bt_control,bt_alt,
            bt_enter,bt_cus1,bt_cus2,bt_cus3,bt_cus4,bt_big1,bt_big2,bt_cus_up,bt_cus_down,bt_cus_left,bt_cus_right;
    /**
     * Held as plain View, so onClick reads a label from them only if they are Buttons at runtime;
     * the four arrows get fixed texts instead.
     */
    private View bt_space,bt_up,bt_left,bt_right,bt_down;
    /**
     * iv_first_selected marks the current slot and iv_second_selected marks the key bound to it.
     * bt_show_notice_bg is a notice that is dismissed by tapping it.
     */
    private ImageView iv_first_selected,iv_second_selected,bt_show_notice_bg;

    /**
     * The slot being edited. It is null until a slot is tapped, and while it is null onClick
     * ignores key taps. Nothing in this class clears it once it is set.
     */
    private Button bt_last=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView inflates the layout. The screen is kept on
        // when "keepscreen" was never saved, because the default is true.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (sharedData.getDefault(this).getBoolean("keepscreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_gamekeys);
        setup_views();
    }

    public void setup_views() {
        bt_a =(Button)findViewById(R.id.bt_a);
        bt_b =(Button)findViewById(R.id.bt_b);
        bt_c =(Button)findViewById(R.id.bt_c);
        bt_d =(Button)findViewById(R.id.bt_d);
        bt_e =(Button)findViewById(R.id.bt_e);
        bt_f =(Button)findViewById(R.id.bt_f);
        bt_g =(Button)findViewById(R.id.bt_g);
        bt_h =(Button)findViewById(R.id.bt_h);
        bt_i =(Button)findViewById(R.id.bt_i);
        bt_j =(Button)findViewById(R.id.bt_j);
        bt_k =(Button)findViewById(R.id.bt_k);
        bt_l =(Button)findViewById(R.id.bt_l);
        bt_m =(Button)findViewById(R.id.bt_m);
        bt_n =(Button)findViewById(R.id.bt_n);
        bt_o =(Button)findViewById(R.id.bt_o);
        bt_p =(Button)findViewById(R.id.bt_p);
        bt_q =(Button)findViewById(R.id.bt_q);
        bt_r =(Button)findViewById(R.id.bt_r);
        bt_s =(Button)findViewById(R.id.bt_s);
        bt_t =(Button)findViewById(R.id.bt_t);
        bt_u =(Button)findViewById(R.id.bt_u);
        bt_v =(Button)findViewById(R.id.bt_v);
        bt_w =(Button)findViewById(R.id.bt_w);
        bt_x =(Button)findViewById(R.id.bt_x);
        bt_y =(Button)findViewById(R.id.bt_y);
        bt_z =(Button)findViewById(R.id.bt_z);

        bt_0 =(Button)findViewById(R.id.bt_0);
        bt_1 =(Button)findViewById(R.id.bt_1);
        bt_2 =(Button)findViewById(R.id.bt_2);
        bt_3 =(Button)findViewById(R.id.bt_3);
        bt_4 =(Button)findViewById(R.id.bt_4);
        bt_5 =(Button)findViewById(R.id.bt_5);
        bt_6 =(Button)findViewById(R.id.bt_6);
        bt_7 =(Button)findViewById(R.id.bt_7);
        bt_8 =(Button)findViewById(R.id.bt_8);
        bt_9 =(Button)findViewById(R.id.bt_9);

        bt_mouseleft =(Button)findViewById(R.id.bt_mouseleft);
        bt_mouseright =(Button)findViewById(R.id.bt_mouseright);

        bt_esc =(Button)findViewById(R.id.bt_esc);
        bt_shift =(Button)findViewById(R.id.bt_shift);
        bt_control =(Button)findViewById(R.id.bt_ctrl);
        bt_alt =(Button)findViewById(R.id.bt_alt);
        bt_enter =(Button)findViewById(R.id.bt_enter);

        bt_cus1 =(Button)findViewById(R.id.bt_cus1);
        bt_cus2 =(Button)findViewById(R.id.bt_cus2);
        bt_cus3 =(Button)findViewById(R.id.bt_cus3);
        bt_cus4 =(Button)findViewById(R.id.bt_cus4);

        bt_big1 =(Button)findViewById(R.id.bt_big1);
        bt_big2 =(Button)findViewById(R.id.bt_big2);

        bt_cus_up =(Button)findViewById(R.id.bt_cus_up);
        bt_cus_down =(Button)findViewById(R.id.bt_cus_down);
        bt_cus_left =(Button)findViewById(R.id.bt_cus_left);
        bt_cus_right =(Button)findViewById(R.id.bt_cus_right);

        bt_space =findViewById(R.id.bt_space);
        bt_up =findViewById(R.id.bt_up);
        bt_left =findViewById(R.id.bt_left);
        bt_right =findViewById(R.id.bt_right);
        bt_down =findViewById(R.id.bt_down);

        iv_first_selected=(ImageView)findViewById(R.id.iv_first_selected);
        iv_second_selected=(ImageView)findViewById(R.id.iv_second_selected);
        bt_show_notice_bg=(ImageView)findViewById(R.id.bt_show_notice_bg);
        bt_show_notice_bg.setOnClickListener(this);
        bt_cus_up.setOnClickListener(this);
        bt_cus_down.setOnClickListener(this);
        bt_cus_left.setOnClickListener(this);
        bt_cus_right.setOnClickListener(this);

        // The notice shows while "gamekeyfirst" is true, which is also the default when the
        // preference is absent.
        if(sharedData.getDefault(this).getBoolean("gamekeyfirst", true))
            bt_show_notice_bg.setVisibility(View.VISIBLE);

        bt_a.setOnClickListener(this);
        bt_b.setOnClickListener(this);
        bt_c.setOnClickListener(this);
        bt_d.setOnClickListener(this);
        bt_e.setOnClickListener(this);
        bt_f.setOnClickListener(this);
        bt_g.setOnClickListener(this);
        bt_h.setOnClickListener(this);
        bt_i.setOnClickListener(this);
        bt_j.setOnClickListener(this);
        bt_k.setOnClickListener(this);
        bt_l.setOnClickListener(this);
        bt_m.setOnClickListener(this);
        bt_n.setOnClickListener(this);
        bt_o.setOnClickListener(this);
        bt_p.setOnClickListener(this);
        bt_q.setOnClickListener(this);
        bt_r.setOnClickListener(this);
        bt_s.setOnClickListener(this);
        bt_t.setOnClickListener(this);
        bt_u.setOnClickListener(this);
        bt_v.setOnClickListener(this);
        bt_w.setOnClickListener(this);
        bt_x.setOnClickListener(this);
        bt_y.setOnClickListener(this);
        bt_z.setOnClickListener(this);

        bt_esc.setOnClickListener(this);
        bt_shift.setOnClickListener(this);
        bt_control.setOnClickListener(this);
        bt_alt.setOnClickListener(this);
        bt_enter.setOnClickListener(this);

        bt_0.setOnClickListener(this);
        bt_1.setOnClickListener(this);
        bt_2.setOnClickListener(this);
        bt_3.setOnClickListener(this);
        bt_4.setOnClickListener(this);
        bt_5.setOnClickListener(this);
        bt_6.setOnClickListener(this);
        bt_7.setOnClickListener(this);
        bt_8.setOnClickListener(this);
        bt_9.setOnClickListener(this);

        bt_mouseleft.setOnClickListener(this);
        bt_mouseright.setOnClickListener(this);

        bt_cus1.setOnClickListener(this);
        bt_cus2.setOnClickListener(this);
        bt_cus3.setOnClickListener(this);
        bt_cus4.setOnClickListener(this);

        bt_big1.setOnClickListener(this);
        bt_big2.setOnClickListener(this);


        bt_space.setOnClickListener(this);
        bt_up.setOnClickListener(this);
        bt_left.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        bt_down.setOnClickListener(this);
    }


    /**
     * Handles every tap on the screen in this order: notice dismissal, then slot selection, then
     * key assignment. The tapped view's screen position and size are read first because both
     * marker branches place images relative to them.
     */
    @Override
    public void onClick(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = v.getWidth();
        int height = v.getHeight();

        // Checked before the slot test, so tapping the notice never changes the selection.
        if(v==bt_show_notice_bg) {
            bt_show_notice_bg.setVisibility(View.INVISIBLE);
            return;
        }

        // Slot branch: these are the ten views whose bindings are stored. All are Buttons, so the
        // cast below holds.
        if(v==bt_cus1 || v==bt_cus2 || v==bt_cus3 || v==bt_cus4 || v==bt_big1 || v==bt_big2 ||
                v==bt_cus_up || v==bt_cus_down || v==bt_cus_left || v==bt_cus_right) {
            bt_last=(Button)v;
            iv_first_selected.setVisibility(View.VISIBLE);
            if(v==bt_cus1 || v==bt_cus2 || v==bt_cus3 || v==bt_cus4) {
                // Small slots get the marker near their top-right corner. For example, with x=100,
                // width=80 and dpToPx giving 30 for 15dp, the marker's x is 100+80-30=150.
                iv_first_selected.setX(x + width - ScreenUtil.dpToPx(this, 15));
                iv_first_selected.setY(y + ScreenUtil.dpToPx(this, 5));
            }
            else if(v==bt_cus_left) {
                // Left slot: the marker sits near the top-left, 10dp in from the left edge.
                iv_first_selected.setX(x + ScreenUtil.dpToPx(this, 10));
                iv_first_selected.setY(y + ScreenUtil.dpToPx(this, 5));
            }
            else if(v==bt_cus_down) {
                // Down slot: the marker sits at the horizontal centre, 15dp above the bottom edge.
                iv_first_selected.setX(x + width/2.0f);
                iv_first_selected.setY(y + height - ScreenUtil.dpToPx(this, 15));
            }
            else {
                // The up, right, big1 and big2 slots use the same top-right placement as the four
                // small slots.
                iv_first_selected.setX(x + width - ScreenUtil.dpToPx(this, 15));
                iv_first_selected.setY(y + ScreenUtil.dpToPx(this, 5));

            }
            // Keeps the marker drawn over the button it overlaps.
            iv_first_selected.bringToFront();

            String buttonText=""; //选定的是哪个按键
            // Each slot reads its own preference name. The four arrow slots default to their arrow
            // text, so an unset arrow slot still highlights the matching arrow key. The other
            // slots default to "", which matches no key.
            if(bt_cus1==v)
                buttonText = sharedData.getDefault(this).getString("game_cus1", "");
            else if(bt_cus2==v)
                buttonText = sharedData.getDefault(this).getString("game_cus2", "");
            else if(bt_cus3==v)
                buttonText = sharedData.getDefault(this).getString("game_cus3", "");
            else if(bt_cus4==v)
                buttonText = sharedData.getDefault(this).getString("game_cus4", "");
            else if(bt_cus_up==v)
                buttonText = sharedData.getDefault(this).getString("cus_up", "^");
            else if(bt_cus_left==v)
                buttonText = sharedData.getDefault(this).getString("cus_left", "<");
            else if(bt_cus_right==v)
                buttonText = sharedData.getDefault(this).getString("cus_right", ">");
            else if(bt_cus_down==v)
                buttonText = sharedData.getDefault(this).getString("cus_down", "v.");
            else if(bt_big1==v)
                buttonText = sharedData.getDefault(this).getString("game_big1", "");
            else if(bt_big2==v)
                buttonText = sharedData.getDefault(this).getString("game_big2", "");

            //点击按钮弹出ImageView高亮
            View targetButton=findWhichButton(buttonText);
            // A null result, from empty or unknown text, hides the second marker instead of
            // leaving it on the key of a previous slot.
            if(targetButton!=null) {
                int[] location_btn = new int[2];
                targetButton.getLocationOnScreen(location_btn);
                x = location_btn[0];
                y = location_btn[1];
                width = targetButton.getWidth();
                iv_second_selected.setVisibility(View.VISIBLE);
                // The second marker sits 10dp in from the key's right edge and 3dp down.
                iv_second_selected.setX(x + width - ScreenUtil.dpToPx(this, 10));
                iv_second_selected.setY(y + ScreenUtil.dpToPx(this, 3));
                iv_second_selected.bringToFront();
            }
            else
                iv_second_selected.setVisibility(View.INVISIBLE);
        }

        else {
            // Key branch: it only acts once a slot has been chosen; otherwise the tap returns with
            // no effect.
            if(bt_last!=null)  {
                // Uses the same placement as for a looked-up key, so the marker moves straight to
                // the tapped key.
                iv_second_selected.setVisibility(View.VISIBLE);
                iv_second_selected.setX(x + width - ScreenUtil.dpToPx(this, 10));
                iv_second_selected.setY(y + ScreenUtil.dpToPx(this, 3));
                iv_second_selected.bringToFront();

                String buttonText = "";
                // The button label is the default text; arrows and mouse buttons are then given
                // the tokens findWhichButton expects. "v." keeps the down arrow apart from the
                // letter key "v". A non-Button view with no override, such as bt_space if it is
                // not a Button, saves an empty string.
                if(v instanceof Button) buttonText = ((Button) v).getText().toString();
                if (v == bt_up) buttonText = "^";
                else if (v == bt_left) buttonText = "<";
                else if (v == bt_right) buttonText = ">";
                else if (v == bt_down) buttonText = "v.";
                else if (v == bt_mouseleft) buttonText = "mouseleft";
                else if (v == bt_mouseright) buttonText = "mouseright";

                // Saved under the preference of the slot in bt_last. The slot stays current, so
                // tapping another key overwrites this binding.
                if(bt_last==bt_cus1)
                    sharedData.getDefault(this).saveString("game_cus1", buttonText);
                else if(bt_last==bt_cus2)
                    sharedData.getDefault(this).saveString("game_cus2", buttonText);
                else if(bt_last==bt_cus3)
                    sharedData.getDefault(this).saveString("game_cus3", buttonText);
                else if(bt_last==bt_cus4)
                    sharedData.getDefault(this).saveString("game_cus4", buttonText);
                else if(bt_last==bt_big1)
                    sharedData.getDefault(this).saveString("game_big1", buttonText);
                else if(bt_last==bt_big2)
                    sharedData.getDefault(this).saveString("game_big2", buttonText);
                else if(bt_last==bt_cus_up)
                    sharedData.getDefault(this).saveString("cus_up", buttonText);
                else if(bt_last==bt_cus_left)
                    sharedData.getDefault(this).saveString("cus_left", buttonText);
                else if(bt_last==bt_cus_right)
                    sharedData.getDefault(this).saveString("cus_right", buttonText);
                else if(bt_last==bt_cus_down)
                    sharedData.getDefault(this).saveString("cus_down", buttonText);
            }
            else return;

        }

    }

    /**
     * Maps a stored key text back to its view by exact, case-sensitive match. It returns null for
     * "" or any text without a case here. These tokens are the counterpart of what onClick saves,
     * so a renamed token must change in both places.
     */
    private View findWhichButton(String buttonText) {
        switch (buttonText) {
            case "a": return bt_a;
            case "b": return bt_b;
            case "c": return bt_c;
            case "d": return bt_d;
            case "e": return bt_e;
            case "f": return bt_f;
            case "g": return bt_g;
            case "h": return bt_h;
            case "i": return bt_i;
            case "j": return bt_j;
            case "k": return bt_k;
            case "l": return bt_l;
            case "m": return bt_m;
            case "n": return bt_n;
            case "o": return bt_o;
            case "p": return bt_p;
            case "q": return bt_q;
            case "r": return bt_r;
            case "s": return bt_s;
            case "t": return bt_t;
            case "u": return bt_u;
            case "v": return bt_v;
            case "w": return bt_w;
            case "x": return bt_x;
            case "y": return bt_y;
            case "z": return bt_z;
            case "0": return bt_0;
            case "1": return bt_1;
            case "2": return bt_2;
            case "3": return bt_3;
            case "4": return bt_4;
            case "5": return bt_5;
            case "6": return bt_6;
            case "7": return bt_7;
            case "8": return bt_8;
            case "9": return bt_9;
            case "esc": return bt_esc;
            case "shift": return bt_shift;
            case "ctrl": return bt_control;
            case "alt": return bt_alt;
            case "enter": return bt_enter;
            case "space": return bt_space;

            case "mouseleft": return bt_mouseleft;
            case "mouseright": return bt_mouseright;

            case "^": return bt_up;
            case "<": return bt_left;
            case ">": return bt_right;
            case "v.": return bt_down;
        }
        return null;
    }
}
