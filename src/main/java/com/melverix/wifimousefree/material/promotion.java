/*
 * Lets the user enter a promotion code, checks it against a web endpoint and, when it is accepted,
 * stores the code and switches the app to the paid version. setPromotion sends the code
 * asynchronously. The response handler saves an accepted code and posts message 1, 2 or 3 to a
 * Handler, which shows the outcome. refreshPromo reads the stored code from sharedData and, when
 * one exists, replaces the input field with a label, so an accepted code is shown on every later
 * launch.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class promotion extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private EditText et_promotion;
    private TextView tv_yourcode;

    private Handler handle;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_promotion);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.promotion));

        tv_yourcode = findViewById(R.id.tv_yourcode);

        ImageButton bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(v -> finish());

        et_promotion = findViewById(R.id.et_code);

        // The Handler is created on the main thread in onCreate, so verifyOK and verifyFailed run
        // on the UI thread. Message 2 (rejected) and message 3 (request failure) show the same
        // toast.
        handle = new Handler(msg -> {
            switch (msg.what) {
                case 1: //OK
                    verifyOK();
                    break;
                case 2: //Failed
                case 3: //server error
                    verifyFailed();
                    break;
                default:
                    break;
            }

            return false;
        });
        
        et_promotion.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Go action submits, and the code is sent exactly as typed.
            if(actionId == EditorInfo.IME_ACTION_GO){
                setPromotion();
                return true;
            }
            return false;
        });
        
        refreshPromo ();
    }

    public void refreshPromo () {
        sharedData data = sharedData.getDefault(this);

        String promocode = data.getString("promocode", "");
        // With no saved code the default is empty, which leaves the input field visible.
        if (!promocode.isEmpty()) {
            //have promotion code => show it up
            et_promotion.setVisibility(View.GONE);
            tv_yourcode.setVisibility(View.VISIBLE);
            tv_yourcode.setText(getString(R.string.yourpromo) + ": " + promocode);
        }

    }

    public void verifyOK() {
        yaiToast.show(mContext, mContext.getString(R.string.promook));
        // freePaid records the paid state, then refreshPromo swaps the field for the saved code.
        new freePaid(this.mContext).setPaidVersion();

        refreshPromo();
    }

    public void verifyFailed() {
        yaiToast.show(mContext, mContext.getString(R.string.promoerror));
    }

    public void setPromotion () {

        RequestParams params = new RequestParams();
        params.put("code", et_promotion.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://api.example/setpromocode.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only status 200 is parsed. The body must be JSON whose result field equals "OK"
                // for acceptance; any other result posts message 2.
                if (statusCode == 200) {

                    try {

                        JSONObject jsonObject;

                        jsonObject = new JSONObject(new String(responseBody));

                        boolean bRes = jsonObject.getString("result").equals("OK");

                        if (bRes) {

                            sharedData data = sharedData.getDefault(mContext);
                            // The code is saved before message 1 is posted, so refreshPromo in
                            // verifyOK finds it.
                            data.saveString("promocode", et_promotion.getText().toString()); //save promo code

                            handle.sendEmptyMessage(1);
                        } else {
                            handle.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and error status codes arrive here and post message 3.
                handle.sendEmptyMessage(3);
            }

        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

}
