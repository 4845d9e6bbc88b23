/*
 * Lets the user define a named key combination. The user picks a modifier from one five-column
 * grid and then a second key from another grid. On OK the screen stores the name mapped to
 * "first|second" in shared data and appends the name to the ";"-separated "comkeys" list, which
 * comkeysItemAdapter reads back. The selection lives in the firstkey and secondkey fields, which
 * the two adapters' click callbacks fill. Choosing a modifier also reveals the second grid if it
 * is hidden.
 */
package com.melverix.wifimousefree.material.comkeys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.yaiToast;
import com.melverix.wifimousefree.util.sharedData;

import java.util.ArrayList;
import java.util.List;

public class comkeyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the key string of the chosen modifier, or "" until a first-grid tile is tapped. OK
     * does nothing while either key is still empty.
     */
    private String firstkey="";
    private String secondkey="";
    private EditText et_name;
    /**
     * Kept as a field because the first grid's click callback must reach it. It is assigned later
     * in onCreate, but that callback only runs on a tap, after onCreate has returned.
     */
    private RecyclerView rv_comsecondkeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comkey);

        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.combinationkey));

        et_name = findViewById(R.id.et_name);

        ImageButton bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        RecyclerView rv_first = findViewById(R.id.rv_comfirstkeys);

        // Five columns, so the five modifier tiles fill exactly one row.
        GridLayoutManager firstLayoutManager = new GridLayoutManager(this, 5);
        firstLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_first.setLayoutManager(firstLayoutManager);

        List<configcomkeyItem> firstItems=new ArrayList<>();
        // The label is only for display. The value given to setKeys is what gets stored, so
        // "Command" and "Alt" both yield "ALT".
        configcomkeyItem item=new configcomkeyItem("Ctrl");
        item.setKeys("CTRL");
        firstItems.add(item);

        item=new configcomkeyItem("Command");
        item.setKeys("ALT");
        firstItems.add(item);

        item=new configcomkeyItem("Alt");
        item.setKeys("ALT");
        firstItems.add(item);

        item=new configcomkeyItem("Win");
        item.setKeys("WIN");
        firstItems.add(item);

        // This Shift object stays in `item` and is added to the second grid too.
        item=new configcomkeyItem("Shift","SHIFT");
        firstItems.add(item);

        configcomkeyItemAdapter firstAdapter = new configcomkeyItemAdapter(this, firstItems);


        firstAdapter.setOnItemClickListener(new configcomkeyItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(String keys) {
                // The second grid is made visible on the first modifier pick, and the choice is
                // then recorded.
                if(rv_comsecondkeys.getVisibility()== View.INVISIBLE)
                    rv_comsecondkeys.setVisibility(View.VISIBLE);
                firstkey=keys;
            }
        });
        rv_first.setAdapter(firstAdapter);

        rv_comsecondkeys =findViewById(R.id.rv_comsecondkeys);

        GridLayoutManager secondLayoutManager = new GridLayoutManager(this, 5);
        secondLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_comsecondkeys.setLayoutManager(secondLayoutManager);

        List<configcomkeyItem> secondItems=new ArrayList<>();

        // In the second grid each stored key equals its label. For example, picking Ctrl and then
        // "c" gives firstkey "CTRL" and secondkey "c".
        secondItems.add(new configcomkeyItem("Tab","TAB"));
        secondItems.add(new configcomkeyItem("SPC","SPC"));

        // This is the same object as the first grid's Shift tile. Its checked flag is therefore
        // shared, and a selection made in either grid shows in the other whenever that tile is
        // rebound.
        secondItems.add(item);//shift
        secondItems.add(new configcomkeyItem("a","a"));
        secondItems.add(new configcomkeyItem("b","b"));
        secondItems.add(new configcomkeyItem("c","c"));
        secondItems.add(new configcomkeyItem("d","d"));
        secondItems.add(new configcomkeyItem("e","e"));
        secondItems.add(new configcomkeyItem("f","f"));
        secondItems.add(new configcomkeyItem("g","g"));
        secondItems.add(new configcomkeyItem("h","h"));
        secondItems.add(new configcomkeyItem("i","i"));
        secondItems.add(new configcomkeyItem("j","j"));
        secondItems.add(new configcomkeyItem("k","k"));
        secondItems.add(new configcomkeyItem("l","l"));
        secondItems.add(new configcomkeyItem("m","m"));
        secondItems.add(new configcomkeyItem("n","n"));
        secondItems.add(new configcomkeyItem("o","o"));
        secondItems.add(new configcomkeyItem("p","p"));
        secondItems.add(new configcomkeyItem("q","q"));
        secondItems.add(new configcomkeyItem("r","r"));
        secondItems.add(new configcomkeyItem("s","s"));
        secondItems.add(new configcomkeyItem("t","t"));
        secondItems.add(new configcomkeyItem("u","u"));
        secondItems.add(new configcomkeyItem("v","v"));
        secondItems.add(new configcomkeyItem("w","w"));
        secondItems.add(new configcomkeyItem("x","x"));
        secondItems.add(new configcomkeyItem("y","y"));
        secondItems.add(new configcomkeyItem("z","z"));
        secondItems.add(new configcomkeyItem("0","0"));
        secondItems.add(new configcomkeyItem("1","1"));
        secondItems.add(new configcomkeyItem("2","2"));
        secondItems.add(new configcomkeyItem("3","3"));
        secondItems.add(new configcomkeyItem("4","4"));
        secondItems.add(new configcomkeyItem("5","5"));
        secondItems.add(new configcomkeyItem("6","6"));
        secondItems.add(new configcomkeyItem("7","7"));
        secondItems.add(new configcomkeyItem("8","8"));
        secondItems.add(new configcomkeyItem("9","9"));

        secondItems.add(new configcomkeyItem("F1","F1"));
        secondItems.add(new configcomkeyItem("F2","F2"));
        secondItems.add(new configcomkeyItem("F3","F3"));
        secondItems.add(new configcomkeyItem("F4","F4"));
        secondItems.add(new configcomkeyItem("F5","F5"));
        secondItems.add(new configcomkeyItem("F6","F6"));
        secondItems.add(new configcomkeyItem("F7","F7"));
        secondItems.add(new configcomkeyItem("F8","F8"));
        secondItems.add(new configcomkeyItem("F9","F9"));
        secondItems.add(new configcomkeyItem("F10","F10"));
        secondItems.add(new configcomkeyItem( "F11","F11"));
        secondItems.add(new configcomkeyItem("F12","F12"));

        configcomkeyItemAdapter secondAdapter = new configcomkeyItemAdapter(this, secondItems);

        secondAdapter.setOnItemClickListener(new configcomkeyItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(String keys) {
                secondkey=keys;

            }
        });

        rv_comsecondkeys.setAdapter(secondAdapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_back){
            finish();
        }else if(v.getId()==R.id.bt_ok){

            // An empty name gets a message. A missing key (below) just returns with no feedback.
            if(et_name.getText().length()==0)
            {
                yaiToast.show(this,"Invalid name");
                return;
            }
            if(firstkey.isEmpty()||secondkey.isEmpty())
                return;

            String name=et_name.getText().toString();
            // The name itself is the storage key. For example, "Copy" with Ctrl and c stores
            // "Copy" -> "CTRL|c". Saving a name that already exists overwrites its pair and
            // appends the name to the list again.
            sharedData.getDefault(this).saveString(name,firstkey+"|"+secondkey);
            String names= sharedData.getDefault(this).getString("comkeys","");
            // Builds the ";" list without a leading separator. "" becomes "Copy", and "Copy"
            // becomes "Copy;Paste".
            if(names.isEmpty())
                names+=name;
            else{
                names+=";";
                names+=name;
            }
            sharedData.getDefault(this).saveString("comkeys",names);
            finish();
        }
    }


}
