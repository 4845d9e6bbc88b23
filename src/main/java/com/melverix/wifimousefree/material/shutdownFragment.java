/*
 * Shows four power actions: sleep, restart, log off and shut down. A tap sends the matching
 * command word, ending in a newline, through the application object's sendTcpAsync.
 */
package com.melverix.wifimousefree.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;

public class shutdownFragment extends Fragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment manager attaches the view itself, so the layout is inflated without being
		// attached to the container.
		return inflater.inflate(R.layout.fragment_shutdown,container, false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		View ll_sleep = view.findViewById(R.id.ll_sleep);
		View ll_restart = view.findViewById(R.id.ll_restart);
		View ll_logout = view.findViewById(R.id.ll_logout);
		View ll_shutdown = view.findViewById(R.id.ll_shutdown);
		ll_sleep.setOnClickListener(this);
		ll_restart.setOnClickListener(this);
		ll_logout.setOnClickListener(this);
		ll_shutdown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// If the clicked view matches none of the four ids, this empty string is still passed to
		// sendTcpAsync.
		String command = "";
		if (v.getId() == R.id.ll_sleep) {
			// Every command string ends with "\n".
			command = "sleep\n";
		} else if (v.getId() == R.id.ll_logout) {
			command = "logoff\n";
		} else if (v.getId() == R.id.ll_shutdown) {
			command = "poweroff\n";
		}else if (v.getId() == R.id.ll_restart) {
			command = "reboot\n";
		}
		((rmapplication)requireActivity().getApplication()).sendTcpAsync(command);
	}
}
