/*
 * Lets the user browse the folders and media files of one media server in a five-column grid and
 * send a chosen file to a renderer. onCreate finds the server from the "mediaserver" intent extra
 * and creates a shareData, which holds the current container id plus matching stacks of parent ids
 * and titles. Each get_data starts a shareDataThread that browses that container in the background
 * and posts the child nodes to the handler, which refills cnList on the UI thread. Tapping a
 * container pushes one level and tapping an item opens a renderer dialog; back pops one level or
 * closes the screen at the root.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melverix.DLNA.activity.MediaRenderActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.widget.rendererDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

/**
 * pengguna dapat melihat direktori dan berkas multimedia dari media server
 */
public class DLNABrowserActivity extends AppCompatActivity {
	private MediaController mController;
	private Device ldevice = null;
	/**
	 * The nodes currently shown; the adapter, the click handler (by index) and the play hand-off
	 * all read this one list, and only the handler replaces its contents.
	 */
	private final List<ContentNode> cnList = new ArrayList<>();
	private dlnaFileItemAdapter dfiAdapter;
	private TextView tv_path;
	private shareData sdata;
	private Handler handle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlnabrowser);
		TextView tv_name = findViewById(R.id.tv_title);
		tv_path = findViewById(R.id.tv_path);
		RecyclerView rv_files = findViewById(R.id.rv_files);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_files.setLayoutManager(gridLayoutManager);
		dfiAdapter = new dlnaFileItemAdapter(this,cnList);
		// sdata is set only when the server is found; otherwise nothing is browsed, the grid stays
		// empty and no item click can reach it.
		dfiAdapter.setOnItemClickListener(position -> sdata.Click(position));
		rv_files.setAdapter(dfiAdapter);
		findViewById(R.id.bt_back).setOnClickListener(v -> finish());
		// Messages come back on the thread that runs onCreate. Only what==1 puts the browsed nodes
		// into cnList and refreshes the grid; the 0 sent at the start of each browse is ignored.
		handle = new Handler(msg -> {
			if(msg.what==1)
			{
				cnList.clear();
				cnList.addAll((List<ContentNode>) msg.obj);
				setData();
			}
			return false;
		});
		mController = MediaController.getDefault();
		// A null result leaves the title unset, starts no browse and keeps sdata null, so back
		// simply finishes.
		ldevice = mController.getServerDevice(getIntent().getStringExtra("mediaserver"));
		if(ldevice!=null)
		{
			tv_name.setText(ldevice.getFriendlyName());
			sdata = new shareData(this, ldevice);
			sdata.get_data();
		}

		AdView mAdView = findViewById(R.id.adView);
		freePaid freepaid = new freePaid(this);
		// Ads are skipped when either check is true and loaded only when both are false.
		if(freepaid.isMediaController() || freepaid.isPaidVersion())
		{
			//no need to show ads
			mAdView.setVisibility(View.GONE);
		}
		else
		{
			MobileAds.initialize(this, initializationStatus -> {});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	private void setData()
	{
		dfiAdapter.setData(cnList);
	}
	
	@Override
	public void onBackPressed()
	{
		// Without a server there is no browse state, so back closes the screen.
		if(sdata==null)
		{
			finish();
		}
		else
		{
			sdata.back();
		}
	}

	public class shareData
	{
		 private final Device ldevice;
		 /**
		  * idStack holds the container id of each parent level and spath the matching titles; they
		  * are pushed and popped together so their sizes stay equal. Example: at root "0", opening
		  * "Music" with id "12" gives idStack ["0"], spath ["Music"], sourceid "12".
		  */
		 private final Stack<String> idStack;
		 private final Stack<String> spath;
		 /**
		  * "0" is taken as the root container; back() closes the screen when sourceid is "0".
		  */
		 private String sourceid = "0";
		 private Context mContext = null;
		 private String resURL;
		 
		 private shareData(Context context , Device serverDevice)
		 {
			 ldevice = serverDevice;
			 mContext = context;
			 idStack = new Stack<>();
			 spath = new Stack<>();
			 show_path();
		 }

		 private void show_path()
		 {
			// Builds "label: A/B/C" from the bottom of spath to the top, putting "/" only between
			// titles; an empty stack shows just the label.
			tv_path.setText(getString(R.string.dlna_path)+": ");
			for(int i=0;i<spath.size();i++)
			{
				tv_path.append(spath.get(i));
				if(i!=spath.size()-1)
				{
					tv_path.append("/");
				}
			}
		 }
		 
		 private void get_data()
		 {
			 new shareDataThread(sourceid).start();
		 }

		 private void Click(int position)
		 {
			 // Ignores positions that no longer index into cnList, such as a tap arriving while
			 // the list is empty.
			 if(cnList.size()==0)
			 {
			 	return;
			 }
			 if(position>=cnList.size())
			 {
			 	return;
			 }
			 if(cnList.get(position).isContainerNode())
			 {
			 	//move path browsing dlna
				 idStack.push(sourceid);
				 sourceid = cnList.get(position).getID();
				 spath.push(cnList.get(position).getTitle());
				 get_data();
				 show_path();
			 }
			 else
			 {
			 	if(cnList.get(position).isItemNode())
				{
					//play
					ItemNode item = (ItemNode)cnList.get(position);
					// Only the first resource is used; with no resource or an empty URL the tap
					// does nothing.
					ResourceNode resource = item.getFirstResource();
					if(resource==null)
					{
						return;
					}
					resURL = resource.getURL();
					if(resURL!=null&&resURL.length()>0)
					{
						// Puts the node's UPnP class and title on the resource before it is handed
						// to the renderer screen.
						resource.setResType(cnList.get(position).getUPnPClass());
						resource.setResTitle(cnList.get(position).getTitle());
						rendererDialog renddg = new rendererDialog(mContext);
						ArrayList<String> renders = new ArrayList<>();
						// Renderer names are listed in device list order.
						DeviceList dlist = mController.getRendererDeviceList();
						for(int i=0;i<dlist.size();i++)
						{
							renders.add(dlist.getDevice(i).getFriendlyName());
						}
						renddg.setRendersList(renders);
						renddg.hideLocalPlay(); // this screen plays on renderers only
						renddg.setRenderClickListener((v, rendererPosition) -> {
							//play file
							renddg.dismiss();
							// rendererPosition indexes the same dlist the names were built from, so it
							// matches the order of the rows.
							Device dv = dlist.getDevice(rendererPosition);
							rmapplication rma = ((rmapplication)getApplication());
							rma.setDevice(dv);
							// The renderer, the current list and the tapped index are passed
							// through the application object, since the renderer activity is
							// started with no extras.
							rma.setPlaynode(cnList);
							rma.setPlayPosition(position);
							startActivity(new Intent(mContext, MediaRenderActivity.class));
						});
						renddg.show();
					}
				}
			 }
		 }
		 
		 private void back()
		 {
			 if(sourceid.equals("0"))
			 {
				 finish();
			 }
			 else
			 {
			 	if(!idStack.empty())
				{
					// Both stacks are popped together to stay aligned, then the parent is reloaded
					// and the path redrawn.
					sourceid = idStack.pop();
					spath.pop();
					get_data();
					show_path();
				}
			 }
		 }
	 }

	 /**
	  * Browses one container off the main thread and hands its nodes to the handler, which refills
	  * cnList. Any exception is only printed and no message 1 is sent, so the grid is not refreshed.
	  */
	 public class shareDataThread extends  Thread
	 {
		 private final String sourceid;
		 public shareDataThread(String sid)
		 {
			 super();
			 sourceid = sid;
		 }
		 
		 @Override
		 public void run()
		 {
			 try
			 {
			 	handle.sendEmptyMessage(0);
				//get shared data
				 ContainerNode cn = mController.browse(ldevice, sourceid,false);
				 List<ContentNode> nodes = new ArrayList<>();
				 for(int i=0;i<cn.getNContentNodes();i++)
				 {
					 ContentNode node = cn.getContentNode(i);
					 Log.i("node", node.getTitle());
					 // Nodes whose id is "0" (the root) are left out, so the root is never listed
					 // as a child.
					 if(!node.getID().equals("0"))
					 {
						 nodes.add(node);
					 }
				 }
				 // A fresh list is built for each browse and handed to the UI thread as msg.obj.
				 handle.sendMessage(handle.obtainMessage(1, nodes));
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace();
			 }
		 }
	 }

}
