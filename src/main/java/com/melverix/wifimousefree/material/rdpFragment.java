/*
 * Lets the user pick an orientation mode for remote desktop sessions and start a session against
 * the last connected host. The chosen mode is highlighted and saved under "rdpmode" each time it
 * is set. The saved value is applied when the view is created. Starting a session opens the
 * session activity only for the paid version or an RDP purchase; otherwise a purchase dialog is
 * shown whose confirm action posts "rdp" through the activity's shared view model.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.freerdp.freerdpcore.presentation.SessionActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.purchaseDialog;

public class rdpFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private TextView tv_land, tv_port,tv_auto;
    SharedViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity context is kept for color lookups in setRDPmode and must be set before the
        // view is created.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_material_rdp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoped to the hosting activity, so this is the same instance that other components of
        // that activity get.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        ImageButton bt_help = view.findViewById(R.id.bt_help);
        ImageButton bt_startRDP = view.findViewById(R.id.bt_startRDP);

        bt_help.setOnClickListener(this);
        bt_startRDP.setOnClickListener(this);

        tv_land = view.findViewById(R.id.tv_land);
        tv_port = view.findViewById(R.id.tv_port);
        tv_auto = view.findViewById(R.id.tv_auto);

        tv_land.setOnClickListener(this);
        tv_port.setOnClickListener(this);
        tv_auto.setOnClickListener(this);

        // Defaults to landscape (0) when nothing is stored; setting the mode also saves the same
        // value again.
        setRDPmode(sharedData.getDefault(getActivity()).getInt("rdpmode", 0));
    }

    // 0 = landscape, 1 = portrait, 2 = auto
    public void setRDPmode(int mode) {
        // The label views must already be found, so this works only after onViewCreated. The
        // chosen label gets the accent color and the other two the bottom-item color; any value
        // other than 0, 1 or 2 changes nothing and is not saved.
        if (mode == 0) {
            tv_port.setTextColor(ContextCompat.getColor(mContext, R.color.colorBottomItem));
            tv_land.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            tv_auto.setTextColor(ContextCompat.getColor(mContext, R.color.colorBottomItem));
            sharedData.getDefault(getActivity()).saveInt("rdpmode", 0);
        } else if (mode == 1){
            tv_port.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            tv_land.setTextColor(ContextCompat.getColor(mContext, R.color.colorBottomItem));
            tv_auto.setTextColor(ContextCompat.getColor(mContext, R.color.colorBottomItem));
            sharedData.getDefault(getActivity()).saveInt("rdpmode", 1);
        } else if (mode == 2) {
            tv_port.setTextColor(ContextCompat.getColor(mContext, R.color.colorBottomItem));
            tv_land.setTextColor(ContextCompat.getColor(mContext, R.color.colorBottomItem));
            tv_auto.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            sharedData.getDefault(getActivity()).saveInt("rdpmode", 2);
        }
    }

    private void startRDP() {
        // With no stored address the reference becomes just "HOST/"; it is passed under "conRef"
        // for the session activity to resolve.
        String lastConnectedIP = sharedData.getDefault(getActivity()).getString("lastconnectedip", "");
        Intent intent = new Intent(getActivity(), SessionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("conRef", "HOST/" + lastConnectedIP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every click gives a 20 ms vibration at amplitude 100 unless the stored vibrate setting
        // is off; it is on by default.
        if (sharedData.getDefault(getActivity()).getBoolean("vibrate", true)) {
            Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
            }
        }
        int id = v.getId();
        if (id == R.id.tv_land) {
            setRDPmode(0);
        } else if (id == R.id.tv_port) {
            setRDPmode(1);
        } else if (id == R.id.tv_auto) {
            setRDPmode(2);
        } else if (id == R.id.bt_help) {
            Uri uri = Uri.parse("https://wifimouse.app-vendor.example/manager/help/howtouserdp.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Any exception from starting the viewer, such as having no app to open the link, is
            // ignored.
            try {
                startActivity(intent);
            } catch (Exception ignore) {}
        } else if (id == R.id.bt_startRDP) {
           freePaid paidTest = new freePaid(getActivity());
            // Either check is enough to open a session.
            if (paidTest.isPaidVersion() || paidTest.isRDP()) {
                startRDP();
            } else {
                purchaseDialog purchaseDialog = new purchaseDialog(getActivity());
                purchaseDialog.setCover(R.mipmap.purchase_rdp);
                purchaseDialog.setPurchaseTitle(R.string.rdp);
                purchaseDialog.setContent(getString(R.string.features_purchase_rdp));
                // Confirming only posts "rdp" to the shared view model; no session is started
                // here.
                purchaseDialog.setOkClickListener(() -> viewModel.sendMessage("rdp"));
                purchaseDialog.show();
            }
        }
    }
}
