/*
 * Lists one folder of the connected computer at a time over the shared socket of rmapplication.
 * The folder is a stack of names starting at "/", joined by getPath. Row 0 pops the stack and a
 * folder row pushes it, and both reload through get_data, as does each onResume. get_data writes
 * "fileexplorer <path>" on a background thread, reads until a newline or about 2 s without data,
 * parses the reply and hands the rows to the adapter on the UI thread. A file row sends "openfile"
 * with the full path.
 */
package com.melverix.wifimousefree.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Browses the connected computer's folders one at a time with "fileexplorer <path>". Row 0 of the
 * list goes up a folder; a folder opens, a file is opened on the computer with "openfile <path>".
 */
public class FileFragment extends Fragment {

    /**
     * The bottom is always "/": the constructor pushes it and click pops only when more than one
     * name is present.
     */
    private final Stack<String> spath = new Stack<>();
    private fileItemAdapter mAdapter;
    private TextView tv_path;

    public FileFragment() {
        spath.push("/");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_files, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        tv_path = view.findViewById(R.id.tv_path);
        RecyclerView rv_files = view.findViewById(R.id.rv_files);
        rv_files.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new fileItemAdapter();
        mAdapter.setOnItemClickListener(this::click);
        rv_files.setAdapter(mAdapter);
        show_path();
    }

    @Override
    public void onResume() {
        super.onResume();
        get_data();
    }

    /** Joins the stack with "/", as "/", "Users", "me" gives "/Users/me". */
    private String getPath() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spath.size(); i++) {
            sb.append(spath.get(i));
            // No separator goes after the last name or after one ending in "/", so "/" and "Users"
            // give "/Users", not "//Users".
            if (i != spath.size() - 1 && !spath.get(i).endsWith("/")) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    private void show_path() {
        tv_path.setText(getString(R.string.dlna_path) + ": " + getPath());
    }

    private void click(int pos) {
        // Row 0 is the ".." entry get_data always puts first; at the top folder it does nothing.
        if (pos == 0) {
            if (spath.size() > 1) {
                spath.pop();
                get_data();
                show_path();
            }
            return;
        }
        filenode node = mAdapter.get(pos);
        if (node == null) return;
        if (node.isDirectory()) {
            spath.push(node.getName());
            get_data();
            show_path();
        } else {
            String path = getPath();
            // In "/" the file "a.txt" becomes "/a.txt"; in "/Users" it becomes "/Users/a.txt".
            String sep = path.endsWith("/") ? "" : "/";
            ((rmapplication) requireActivity().getApplication()).sendTcpAsync("openfile " + path + sep + node.getName() + "\n");
        }
    }

    private void get_data() {
        final String path = getPath();
        final Socket socket = ((rmapplication) requireActivity().getApplication()).getSocket();
        // Without a socket no request is sent and the list keeps its previous rows.
        if (socket == null) return;
        new Thread(() -> {
            List<filenode> list = new ArrayList<>();
            filenode up = new filenode();
            up.setName("..");
            up.setDirectory(true);
            // ".." is added before the reply is read, so even a failed read leaves the up row at
            // position 0, which click relies on.
            list.add(up);
            try {
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                // Pending input is dropped, so the reply read below is this request's.
                int len = is.available();
                if (len > 0) is.read(new byte[len], 0, len);
                os.write(("fileexplorer " + path + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
                // The reply ends with a newline; about 2 s of silence ends the wait.
                String rec = "";
                int count = 0;
                // count rises only on empty 100 ms polls and is never reset, so 20 empty polls in
                // all, about 2 s, end the wait even if data arrived in between.
                while (!rec.endsWith("\n") && count < 20) {
                    len = is.available();
                    if (len > 0) {
                        byte[] bd = new byte[len];
                        int n = is.read(bd, 0, len);
                        if (n > 0) rec += new String(bd, 0, n, StandardCharsets.UTF_8);
                    } else {
                        Thread.sleep(100);
                        count++;
                    }
                }
                // Entries are "\r"-separated, each a type character ('f' file, else folder) and a
                // name; the last two characters end the reply.
                if (rec.length() > 2) {
                    // A reply "fa.txt\rdDocs" plus two closing characters yields the file "a.txt"
                    // and the folder "Docs".
                    for (String entry : rec.substring(0, rec.length() - 2).split("\r")) {
                        // Empty pieces, as from two "\r" in a row, and a bare type character are
                        // skipped.
                        if (entry.length() < 2) continue;
                        filenode fn = new filenode();
                        fn.setName(entry.substring(1));
                        fn.setDirectory(entry.charAt(0) != 'f');
                        list.add(fn);
                    }
                }
            } catch (Exception ignored) {
            }
            // If the fragment has been detached, the result is dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                // A reply for a folder the user has since left is discarded, so a slow answer
                // cannot overwrite the current list.
                if (path.equals(getPath())) mAdapter.setData(list);
            });
        }).start();
    }
}
