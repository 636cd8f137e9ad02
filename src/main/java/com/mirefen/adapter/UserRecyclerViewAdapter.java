/*
 * Lists users and opens a user detail screen on tap. Each item_user row shows a circular avatar
 * loaded with Glide, or a default drawable when no URL is set. It also shows account, nickname,
 * role name and invitation code with their labels, plus a status line. The context from setContext
 * is used both to load images and to start UserDetailActivity with the user's user_id as the "id"
 * extra, so it must be set before any row is bound. update swaps the list and rebinds every row.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mirefen.bean.User;
import com.mirefen.oa.R;
import com.mirefen.oa.UserDetailActivity;

import java.util.List;

public class UserRecyclerViewAdapter extends RecyclerView.Adapter<UserRecyclerViewAdapter.HomeHolder> {

    private Context context;
    private List<User> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public UserRecyclerViewAdapter(List<User> list) {
        this.list = list;
    }

    public void update(List<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new HomeHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, @SuppressLint("RecyclerView") int position) {
        User s = list.get(position);
        // A null URL falls back to the color_user_logo drawable. Setting it directly also replaces
        // any avatar left in the ImageView by an earlier bind.
        if (s.getHead_img_url() == null) {
            holder.headImgUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.color_user_logo));
        } else {
            // Glide loads the URL into the ImageView and applies a CircleCrop transform, so the
            // avatar is drawn as a circle.
            Glide.with(context)
                    .load(s.getHead_img_url())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.headImgUrl);
        }
        // These text fields are never hidden. A null value leaves just the label, so a null
        // account shows "用户名：" on its own.
        if (s.getAccount() == null) {
            holder.account.setText("用户名：");
        } else {
            holder.account.setText("用户名：" + s.getAccount());
        }
        if (s.getName() == null) {
            holder.name.setText("昵称：");
        } else {
            holder.name.setText("昵称：" + s.getName());
        }
        if (s.getRole_name() == null) {
            holder.roleName.setText("角色类型：");
        } else {
            holder.roleName.setText("角色类型：" + s.getRole_name());
        }
        if (s.getInvitation_code() == null) {
            holder.invitationCode.setText("邀请码：");
        } else {
            holder.invitationCode.setText("邀请码：" + s.getInvitation_code());
        }
        if (s.getStatus() == null) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            // Status code "0" shows not activated and "1" shows enabled. Any other code, such as
            // "2", hides the line the same way null does.
            switch (s.getStatus()) {
                case "0":
                    holder.status.setText("状态：未激活");
                    break;
                case "1":
                    holder.status.setText("状态：已启用");
                    break;
                default:
                    holder.status.setVisibility(View.GONE);
                    break;
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the user id when the row is clicked, in the current list, at the
                // position captured during binding.
                context.startActivity(new Intent(context, UserDetailActivity.class).putExtra("id", list.get(position).getUser_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the avatar ImageView and five TextViews, found once by their item_user ids.
     */
    class HomeHolder extends RecyclerView.ViewHolder {
        ImageView headImgUrl;
        TextView name, account, roleName, invitationCode, status;
        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            headImgUrl = itemView.findViewById(R.id.head_img_url);
            name = itemView.findViewById(R.id.name);
            account = itemView.findViewById(R.id.account);
            roleName = itemView.findViewById(R.id.role_name);
            invitationCode = itemView.findViewById(R.id.invitation_code);
            status = itemView.findViewById(R.id.status);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not shared between positions. The layout is
        // the same for every type.
        return position;
    }
}
