/*
 * Holds a chat list of question and answer items and shows each in a RecyclerView, streaming
 * answers from a server into their items as text arrives. Adding an answer item (type 0) opens a
 * server-sent events request. Its listener appends text to that item and posts the item's position
 * to a main-thread Handler. That triggers a payload rebind that appends only the new text. A close
 * event marks the item done and posts code 10000, which reaches the host's onAnswerDone. Only the
 * latest stream is kept in globalEV, so setStop and clearAll can cancel that one alone.
 */
package com.melverix.wifimousefree.material;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.sharedData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.json.JSONException;
import org.json.JSONObject;

public class qaItemAdapter extends RecyclerView.Adapter<qaItemAdapter.hostViewHolder> {

    /**
     * Items in display order, where the list index is the adapter position; type 0 items are
     * answers filled by a stream, type 1 items are questions that show their question text.
     */
    private final List<questionAnswerItem> mFeatureList = new ArrayList<>();

    /**
     * Host callbacks: onAnswer fires on each streamed payload rebind, onAnswerDone when the
     * handler receives code 10000.
     */
    public interface OnItemClickListener {
        void onAnswer();
        void onAnswerDone();
    }

    /**
     * Stream opened by the most recent doTalk call; once it is replaced, the earlier stream is no
     * longer reachable from here.
     */
    private EventSource globalEV;

    private OnItemClickListener mOnItemClickListener;
    private final Context mContext;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public qaItemAdapter(Context context) {
        this.mContext = context;

        // what < 10000: item position to refresh; 10000: answer finished
        handler = new Handler(message -> {
            if (message.what < 10000) {
                // The non-empty payload "a" routes the rebind to the three-argument
                // onBindViewHolder, which appends new text instead of rebinding the row.
                notifyItemChanged(message.what, "a");
            }
            if (message.what == 10000) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onAnswerDone();
                }
            }
            return true;
        });

    }

    /**
     * Counts items whose role is user or assistant, skipping any other role such as the system
     * role set after a failed answer.
     */
    public int getConversations() {
        int i = 0;
        for (questionAnswerItem questionAnswerItem : mFeatureList) {
            if (questionAnswerItem.getRole().equals("user") || questionAnswerItem.getRole().equals("assistant")) {
                i++;
            }
        }
        return i;
    }

    /**
     * Counts answer items (type 0) whose stream has not yet been marked done.
     */
    public int getDoingConversations() {
        int i = 0;
        for (questionAnswerItem questionAnswerItem : mFeatureList) {
            if (!(questionAnswerItem.isDone()) && questionAnswerItem.getType() == 0) {
                i++;
            }
        }
        return i;
    }

    /**
     * Counts user or assistant items before index, and the bind shows result + 1 over 10; e.g.
     * roles [system, user, assistant] with index 2 give 1, shown as "2/10".
     */
    private int getIndexOfCoversation(int index) {

        int i = 0;

        for (int j = 0; j < mFeatureList.size() && j < index; j++) {
            if (mFeatureList.get(j).getRole().equals("user") || mFeatureList.get(j).getRole().equals("assistant")) {
                i++;
            }
        }
        return i;
    }

    /**
     * The row is inserted and notified before streaming starts, so positions posted by the stream
     * already exist; any exception thrown while starting the request is swallowed.
     */
    public void addItem(questionAnswerItem qai) {
        mFeatureList.add(qai);
        int position = mFeatureList.size() - 1;
        notifyItemInserted(position);
        if (qai.getType() == 0) {
            try {
                doTalk(mFeatureList.size() - 1);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Marks the last item done, taking it to be the streaming answer, then cancels the latest
     * stream; with no stream ever started nothing changes. The done flag also makes a later
     * onFailure skip writing the network error.
     */
    public void setStop() {
        if (globalEV != null) {
            if (!mFeatureList.isEmpty()) {
                mFeatureList.get(mFeatureList.size() - 1).setDone(true);
            }
            globalEV.cancel();
        }
    }

    @Override
    public hostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, so type 0 gets the answer layout and every other
        // type the question layout.
        if (viewType == 0) {
            return new hostViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.answer_item, viewGroup, false));
        } else {
            return new hostViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.question_item, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mFeatureList.get(position).getType();
    }

    /**
     * Builds a GET URL from the locale, stored name and model settings, then opens an event
     * stream. OkHttp runs its callbacks on background threads, so they only change the item and
     * post messages to handler.
     */
    private void doTalk(int position) {

        // A finished item is never requested again. The stream writes to this item, not to
        // whatever sits at position later.
        final questionAnswerItem item = mFeatureList.get(position);
        if (item.isDone()) {
            return;
        }
        String questionUrl;
        String apiUrl;
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toLowerCase();
        // Chinese outside mainland China is sent as "zhft"; e.g. zh with country TW becomes zhft,
        // while zh with CN stays zh.
        if (lang.equals("zh") && !country.equals("cn")) {
            lang = "zhft";
        }
        String question = mFeatureList.get(position).getQuestion();
        // If encoding fails, the raw question text is sent as is.
        try {
            question = URLEncoder.encode(question, "UTF-8");
        } catch (Exception ignore) {
        }

        boolean firstRun = sharedData.getDefault(mContext).getBoolean("firstRun", true);
        String name = sharedData.getDefault(mContext).getString("hashkey", "");

        // On a fresh install the request at position 0 sends no question, only the first and
        // newtopic flags, and clears firstRun so this happens once.
        if (position == 0 && firstRun) {
            questionUrl = "?first=true&newtopic=yes&name=" + name;
            sharedData.getDefault(mContext).saveBoolean("firstRun", false);
        } else {
            questionUrl = "?name=" + name + "&question=" + question;
            // The item at position 1 also starts a new topic on the server.
            if (position == 1) {
                questionUrl = questionUrl + "&newtopic=yes";
            }
        }

        apiUrl = "https://www.app-vendor.example/chat/globalaskaiForWiFiMouse.php";
        // The language goes after either branch's parameters. Stored model 0 or 1 adds a model
        // parameter, and any other value adds none.
        questionUrl = questionUrl + "&lang=" + lang;
        int modelint = sharedData.getDefault(mContext).getInt("model", 0);
        if (modelint == 0) {
            questionUrl = questionUrl + "&model=gpt-3.5-turbo";
        } else if (modelint == 1) {
            questionUrl = questionUrl + "&model=gpt-4";
        }
        questionUrl = apiUrl + questionUrl;
        Log.i("qurl", questionUrl);
        Request request = new Request.Builder()
                .url(questionUrl)
                .build();
        // A new client is built for each request; a read gap longer than 15 seconds between events
        // ends the stream through onFailure.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        EventSource.Factory factory = EventSources.createFactory(okClient);
        // The factory starts connecting as soon as the event source is created.
        EventSource ev = factory.newEventSource(request, new EventSourceListener() {

            @Override
            public void onClosed(EventSource eventSource) {
                super.onClosed(eventSource);
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                super.onEvent(eventSource, id, type, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean isClose = jsonObject.has("close");
                    boolean isStream = jsonObject.has("stream");
                    boolean isRole = jsonObject.has("role");

                    // One event may carry close, role and stream together, and each one present is
                    // applied.
                    if (isClose) {
                        item.setDone(true);
                        handler.sendEmptyMessage(10000);
                    }

                    String stream, role;
                    if (isRole) {
                        role = jsonObject.getString("role");
                        item.setRole(role);
                    }
                    if (isStream) {
                        stream = jsonObject.getString("stream");
                        if (!stream.isEmpty()) {
                            // Empty chunks are skipped, so no rebind is posted for them.
                            item.setContent(item.getContent() + stream);
                            // position is the index captured when the request started, so the
                            // rebind targets that row.
                            handler.sendEmptyMessage(position);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                super.onFailure(eventSource, t, response);
                // Only an unfinished item gets the error. The content is replaced, not appended,
                // so the payload bind finds text that does not continue what is shown and rebinds
                // the row in full. The system role keeps the item out of conversation counts.
                if (!item.isDone()) {
                    item.setContent("Network error");
                    handler.sendEmptyMessage(position);
                    handler.sendEmptyMessage(10000);
                    item.setDone(true);
                    item.setRole("system");
                }
            }

            @Override
            public void onOpen(EventSource eventSource, Response response) {
                super.onOpen(eventSource, response);
            }

        });
        // Overwriting the field means setStop can no longer cancel any earlier stream.
        globalEV = ev;
    }

    @Override
    public void onBindViewHolder(hostViewHolder holder, int position) {

        int type = mFeatureList.get(holder.getAdapterPosition()).getType();
        String role = mFeatureList.get(holder.getAdapterPosition()).getRole();
        // Only user and assistant items show a number out of 10; other roles hide copy and share
        // and clear the label.
        if (role.equals("user") || role.equals("assistant")) {
            int index = getIndexOfCoversation(holder.getAdapterPosition()) + 1;
            holder.tv_percent.setText(index + "/10");
        } else {
            holder.bt_copy.setVisibility(View.GONE);
            holder.bt_share.setVisibility(View.GONE);
            holder.tv_percent.setText("");
        }

        // Question items show their question, answer items their streamed content.
        if (type == 1) {
            holder.content.setText(mFeatureList.get(holder.getAdapterPosition()).getQuestion());
        } else {
            holder.content.setText(mFeatureList.get(holder.getAdapterPosition()).getContent());
        }

        // Copies the text the row currently shows, not the item's stored content.
        holder.bt_copy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("yaianswer", holder.content.getText().toString()));
            yaiToast.show(mContext, "Copied");
        });
        holder.bt_share.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares the shown text with an attribution line appended, through the system chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, holder.content.getText().toString() + "\n *Generated by Y AI(Powered by ChatGPT), search Y AI at Google Play to download it*");
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share");
            mContext.startActivity(shareIntent);
        });

    }

    @Override
    public void onBindViewHolder(hostViewHolder holder, int position, List<Object> payloads) {
        // Appends the suffix that is not yet displayed. If "Hel" is shown and the content is
        // "Hello", only "lo" is appended. Content that does not go on from what is shown, such as
        // the error of a failed answer, is bound whole.
        if (!payloads.isEmpty()) {
            // Append only the newly streamed part of the answer
            String curStr = holder.content.getText().toString();
            // The item's full content is compared with the displayed text to find the unseen
            // suffix.
            String completeStr = mFeatureList.get(holder.getAdapterPosition()).getContent();

            if (!completeStr.startsWith(curStr)) {
                onBindViewHolder(holder, position);
            } else if (completeStr.length() > curStr.length()) {
                holder.content.append(completeStr.substring(curStr.length()));
            }

            // The label and buttons are refreshed on every chunk, because the role can arrive in a
            // stream event after the row was first bound; copy and share appear once the role is
            // assistant.
            String role = mFeatureList.get(holder.getAdapterPosition()).getRole();
            if (role.equals("user") || role.equals("assistant")) {
                int index = getIndexOfCoversation(holder.getAdapterPosition()) + 1;
                holder.tv_percent.setText(index + "/10");
            } else {
                holder.tv_percent.setText("");
            }

            if (role.equals("assistant")){
                holder.bt_copy.setVisibility(View.VISIBLE);
                holder.bt_share.setVisibility(View.VISIBLE);
            }
            // Called once per payload bind, and a single bind can cover several coalesced chunks.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onAnswer();
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mFeatureList.size();
    }

    /**
     * Returns null for an index at or past the end; a negative index still throws from the list.
     */
    public questionAnswerItem get(int index) {
        if (index < mFeatureList.size()) {
            return mFeatureList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Stops the latest stream, removes every item and redraws the whole list.
     */
    public void clearAll() {
        setStop();
        mFeatureList.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the four views once per row; both layouts must define all four ids or the binds hit
     * a null view.
     */
    public static class hostViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView tv_percent;
        ImageButton bt_copy;
        ImageButton bt_share;

        public hostViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            tv_percent = itemView.findViewById(R.id.tv_percent);
            bt_copy = itemView.findViewById(R.id.bt_copy);
            bt_share = itemView.findViewById(R.id.bt_share);
        }
    }

    /**
     * Created in the constructor with no Looper given, so it uses the constructing thread's
     * Looper; since its messages rebind rows, the adapter must be built on the main thread.
     */
    private final Handler handler;
}
