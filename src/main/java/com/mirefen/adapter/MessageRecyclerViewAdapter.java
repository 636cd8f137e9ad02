/*
 * Lists messages with sender, content and time, and shows a flag view on unread ones. Clicking a
 * row sets that message's read flag to "1" in the adapter's list. It then sends a local broadcast
 * with action MessageFragment.LOCAL_BROADCAST, carrying the clicked message id under "readIds" and
 * the whole list under "list". The context given to the constructor is used to get the
 * LocalBroadcastManager.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.bean.Message;
import com.mirefen.fragment.MessageFragment;
import com.mirefen.oa.R;
import com.mirefen.ui.Utils;

import java.io.Serializable;
import java.util.List;

public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.HomeHolder>{
    private List<Message> list;
    private LocalBroadcastManager localBroadcastManager;
    private Context context;

    public MessageRecyclerViewAdapter(List<Message> list,Context context) {
        this.list = list;
        this.context = context;
    }

    public void update(List<Message> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public MessageRecyclerViewAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_message, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(itemView);
        return homeHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final HomeHolder viewHolder,
                                 @SuppressLint("RecyclerView") final int i) {
        final Message s = list.get(i);
        viewHolder.title.setText("发送者:\t\t"+ s.getCreate_name());
        viewHolder.content.setText("内容:\t\t"+ s.getContent());
        viewHolder.datetime.setText("时间:\t\t"+ Utils.formatDateTime(s.getCreate_time()));
        // read_flag must parse as an integer. "1" hides the flag, and any other number, such as
        // "0", shows it.
        if (Integer.parseInt(s.getRead_flag())==1) {
            viewHolder.flag.setVisibility(View.GONE);
        }else {
            viewHolder.flag.setVisibility(View.VISIBLE);
        }
        // getInstance returns the same manager for the application context, so assigning it on
        // every bind gives each row the same instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        //设置消息已读
        final Intent intent = new Intent(MessageFragment.LOCAL_BROADCAST);

        // The Intent built at this bind is reused by every click on this row. Each click
        // overwrites both extras before sending.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] readIds = {s.getMessage_id()};
                // The message is changed inside the list before the list is put in the broadcast,
                // so the list sent already marks this message as read.
                list.get(i).setRead_flag("1");

                intent.putExtra("readIds",readIds);
                // The cast needs the list to be a Serializable implementation, such as ArrayList.
                intent.putExtra("list",(Serializable)list);
                localBroadcastManager.sendBroadcast(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A separate view type per position keeps each row in a holder built for that position
        // only.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        TextView title,content,datetime,flag;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            datetime = itemView.findViewById(R.id.datetime);
            flag = itemView.findViewById(R.id.flag);
        }
    }

}
