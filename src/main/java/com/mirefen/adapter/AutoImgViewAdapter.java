/*
 * Shows a list of Bitmaps loaded with Glide and forwards taps and long presses, as positions, to
 * optional listeners. onCreateViewHolder wires the adapter as both click handlers,
 * onBindViewHolder stores the position in the view's tag, and the handlers read it back.
 * setContext must be called before binding, because the Glide request is built from that context.
 */
package com.mirefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirefen.oa.R;

import java.util.List;

public class AutoImgViewAdapter extends RecyclerView.Adapter<AutoImgViewAdapter.HomeHolder> implements View.OnClickListener, View.OnLongClickListener {
    List<Bitmap> list;//定义数据源

    Context context;

    public void setContext(Context mContext) { //获取上下文
        this.context = mContext;
    }

    public AutoImgViewAdapter(List<Bitmap> list) {
        this.list = list;
    }


    /**
     * Stores the given list reference without copying it and rebinds every row.
     */
    public void update(List<Bitmap> list) { //刷新数据
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * RecycleView默认没有实现点击响应等监听器
     * 因此，要实现点击响应等事件，需要自己实现
     */
    //声明自定义的监听器
    private OnItemClickListener mItemClickListener;
    /**
     * Optional; when it is null, a long press is still consumed but reported nowhere.
     */
    private OnItemLongClickListener mItemLongClickListener;    //长按

    //声明定义的回调方法
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);  //长按
    }

    //此方法用于监听被调用
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener OnItemLongClickListener) {
        this.mItemLongClickListener = OnItemLongClickListener;
    }

    //返回holder
    @Override
    @NonNull
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //实例化(绑定)布局文件
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_6_item, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(view);

        //将创建的View注册点击事件
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // Because getItemViewType returns the position, i here equals the position the holder is
        // created for, so only the holder for the first item hides the x view.
        if (i == 0) {
            homeHolder.x.setVisibility(View.GONE);
        }

        return homeHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final HomeHolder viewHolder, int i) {
        viewHolder.itemView.setTag(i);
        // Glide loads the Bitmap into the ImageView; the tag set just before lets the click
        // handlers map this view back to its position.
        Glide.with(context)
                .load(list.get(i))
                .into(viewHolder.param);
    }

    //注册点击事件
    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true even without a listener, so the long press is always consumed and never
        // falls through to the normal click.
        if (mItemLongClickListener != null) {
            //此处返回true
            mItemLongClickListener.onItemLongClick((int) view.getTag());
        }
        return true;
    }

    //返回数据长度
    @Override
    public int getItemCount() {
        return list.size();
    }

    //获取当前view type
    @Override
    public int getItemViewType(int position) {
        // Per-position view types keep the holder with the hidden x bound only to position 0.
        return position;
    }


    //初始化布局控件
    class HomeHolder extends RecyclerView.ViewHolder {
        TextView x;
        ImageView param;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            param = itemView.findViewById(R.id.param);
            x = itemView.findViewById(R.id.x);
        }
    }
}
