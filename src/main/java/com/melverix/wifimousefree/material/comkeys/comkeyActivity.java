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

/**
 * Screen for defining a named two-key combination. The first grid picks a modifier and the second
 * grid picks the key pressed with it.
 */
public class comkeyActivity extends BaseActivity implements View.OnClickListener{

    private String firstkey="";
    private String secondkey="";
    private EditText et_name;
    private RecyclerView rv_comsecondkeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comkey);

        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.combinationkey));

        et_name = findViewById(R.id.et_name);

        ImageButton bt_backup = findViewById(R.id.bt_back);
        bt_backup.setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        RecyclerView rv_first = findViewById(R.id.rv_comfirstkeys);

        // Both grids use five columns, scrolling vertically.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 5);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_first.setLayoutManager(mLayoutManager);

        List<configcomkeyItem> items=new ArrayList<>();
        configcomkeyItem item=new configcomkeyItem("Ctrl");
        item.setKeys("CTRL");
        items.add(item);

        item=new configcomkeyItem("Command");
        item.setKeys("ALT");
        items.add(item);

        item=new configcomkeyItem("Alt");
        item.setKeys("ALT");
        items.add(item);

        item=new configcomkeyItem("Win");
        item.setKeys("WIN");
        items.add(item);

        // The Shift item is kept in `item` after this line and added to the second grid as well.
        item=new configcomkeyItem("Shift","SHIFT");
        items.add(item);

        configcomkeyItemAdapter adapter = new configcomkeyItemAdapter(this, items);


        adapter.setOnItemClickListener(new configcomkeyItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(String keys) {
                // The second grid becomes visible only after a modifier has been picked. This
                // listener runs only on a click, so `rv_comsecondkeys` has already been assigned
                // further down in `onCreate`.
                if(rv_comsecondkeys.getVisibility()== View.INVISIBLE)
                    rv_comsecondkeys.setVisibility(View.VISIBLE);
                firstkey=keys;
            }
        });
        rv_first.setAdapter(adapter);

        rv_comsecondkeys =findViewById(R.id.rv_comsecondkeys);

        GridLayoutManager mLayoutManager2 = new GridLayoutManager(this, 5);
        mLayoutManager2.setOrientation(RecyclerView.VERTICAL);
        rv_comsecondkeys.setLayoutManager(mLayoutManager2);

        List<configcomkeyItem> items2=new ArrayList<>();

        items2.add(new configcomkeyItem("Tab","TAB"));
        items2.add(new configcomkeyItem("SPC","SPC"));

        // This is the same Shift instance as in the first list, so its checked flag is shared by
        // both grids.
        items2.add(item);//shift
        items2.add(new configcomkeyItem("a","a"));
        items2.add(new configcomkeyItem("b","b"));
        items2.add(new configcomkeyItem("c","c"));
        items2.add(new configcomkeyItem("d","d"));
        items2.add(new configcomkeyItem("e","e"));
        items2.add(new configcomkeyItem("f","f"));
        items2.add(new configcomkeyItem("g","g"));
        items2.add(new configcomkeyItem("h","h"));
        items2.add(new configcomkeyItem("i","i"));
        items2.add(new configcomkeyItem("j","j"));
        items2.add(new configcomkeyItem("k","k"));
        items2.add(new configcomkeyItem("l","l"));
        items2.add(new configcomkeyItem("m","m"));
        items2.add(new configcomkeyItem("n","n"));
        items2.add(new configcomkeyItem("o","o"));
        items2.add(new configcomkeyItem("p","p"));
        items2.add(new configcomkeyItem("q","q"));
        items2.add(new configcomkeyItem("r","r"));
        items2.add(new configcomkeyItem("s","s"));
        items2.add(new configcomkeyItem("t","t"));
        items2.add(new configcomkeyItem("u","u"));
        items2.add(new configcomkeyItem("v","v"));
        items2.add(new configcomkeyItem("w","w"));
        items2.add(new configcomkeyItem("x","x"));
        items2.add(new configcomkeyItem("y","y"));
        items2.add(new configcomkeyItem("z","z"));
        items2.add(new configcomkeyItem("0","0"));
        items2.add(new configcomkeyItem("1","1"));
        items2.add(new configcomkeyItem("2","2"));
        items2.add(new configcomkeyItem("3","3"));
        items2.add(new configcomkeyItem("4","4"));
        items2.add(new configcomkeyItem("5","5"));
        items2.add(new configcomkeyItem("6","6"));
        items2.add(new configcomkeyItem("7","7"));
        items2.add(new configcomkeyItem("8","8"));
        items2.add(new configcomkeyItem("9","9"));

        items2.add(new configcomkeyItem("F1","F1"));
        items2.add(new configcomkeyItem("F2","F2"));
        items2.add(new configcomkeyItem("F3","F3"));
        items2.add(new configcomkeyItem("F4","F4"));
        items2.add(new configcomkeyItem("F5","F5"));
        items2.add(new configcomkeyItem("F6","F6"));
        items2.add(new configcomkeyItem("F7","F7"));
        items2.add(new configcomkeyItem("F8","F8"));
        items2.add(new configcomkeyItem("F9","F9"));
        items2.add(new configcomkeyItem("F10","F10"));
        items2.add(new configcomkeyItem( "F11","F11"));
        items2.add(new configcomkeyItem("F12","F12"));

        configcomkeyItemAdapter adapter2 = new configcomkeyItemAdapter(this, items2);

        adapter2.setOnItemClickListener(new configcomkeyItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(String keys) {
                secondkey=keys;

            }
        });

        rv_comsecondkeys.setAdapter(adapter2);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_back){
            finish();
        }else if(v.getId()==R.id.bt_ok){

            // An empty name gets a toast. A missing key choice, checked below, returns without any
            // message.
            if(et_name.getText().length()==0)
            {
                yaiToast.show(this,"Invalid name");
                return;
            }
            if(firstkey.isEmpty()||secondkey.isEmpty())
                return;

            String name=et_name.getText().toString();
            // The key pair is stored under the name itself as "first|second". For example, name
            // "Copy" with Ctrl and c stores "CTRL|c" under the key "Copy".
            sharedData.getDefault(this).saveString(name,firstkey+"|"+secondkey);
            // "comkeys" holds every saved name joined by ';'. For example, "Paste" becomes
            // "Paste;Copy". Saving an existing name overwrites its pair but appends the name
            // again.
            String names= sharedData.getDefault(this).getString("comkeys","");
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
