/*
 * Displays a list of image strings, each labeled as a client image, and passes each string to
 * Glide as the load source behind a placeholder drawable. Taps are reported by position to an
 * optional OnItemClickListener. The adapter registers itself as each view's click handler, stores
 * the position in the view's tag on bind and reads it back in onClick. Glide loads with the
 * context set through setContext, so setContext has to be called before rows are bound.
 */
package com.mirefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mirefen.oa.R;

import java.util.List;

public class ClientImageAdapter extends RecyclerView.Adapter<ClientImageAdapter.HomeHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Holds one Glide load source per row.
     */
    private List<String> imgs;//定义数据源

    private Context context;

    public void setContext(Context mContext) { //获取上下文
        this.context = mContext;
    }

    public ClientImageAdapter(List<String> imgs) {
        this.imgs = imgs;
    }


    /**
     * Replaces the list reference and rebinds all rows; the list is not copied.
     */
    public void update(List<String> imgs) { //刷新数据
        this.imgs = imgs;
        notifyDataSetChanged();
    }

    /**
     * RecycleView默认没有实现点击响应等监听器
     * 因此，要实现点击响应等事件，需要自己实现
     */
    //声明自定义的监听器
    private OnItemClickListener mItemClickListener;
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_install_images, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(view);

        //将创建的View注册点击事件
        view.setOnClickListener(this);

        return homeHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final HomeHolder viewHolder, int i) {
        // Stored so onClick can recover the position; the cast in onClick requires this tag to be
        // an Integer.
        viewHolder.itemView.setTag(i);
        viewHolder.type.setText("客户图片");
        // The placeholder is shown until the request finishes.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.prepare_image);
        Glide.with(context)
                .load(imgs.get(i))
                .apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(viewHolder.img);

    }

    //注册点击事件
    @Override
    public void onClick(View view) {
        // Taps are ignored until setItemClickListener has been called.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Consumes every long press by returning true, and reports the position only when a
        // long-click listener is set.
        if (mItemLongClickListener != null) {
            //此处返回true
            mItemLongClickListener.onItemLongClick((int) view.getTag());
        }
        return true;
    }

    //返回数据长度
    @Override
    public int getItemCount() {
        return imgs.size();
    }

    //获取当前view type
    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is only rebound at the position it was created
        // for.
        return position;
    }


    //初始化布局控件
    class HomeHolder extends RecyclerView.ViewHolder {
        TextView type;
        ImageView img;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            type = itemView.findViewById(R.id.type);
        }
    }
}
