/*
 * Shows images, each with a type label, from two lists matched by index: imgs holds the image
 * sources that Glide loads, and types holds numeric type ids stored as strings. onCreateViewHolder
 * registers the adapter itself as the click and long-click listener on every row. onBindViewHolder
 * stores the row's position in the view tag, and onClick and onLongClick read that tag back and
 * pass the position to whichever listener was set. setContext must be called before any row is
 * bound, because Glide.with uses that context.
 */
package com.mirefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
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
import com.mirefen.bean.YTImageType;
import com.mirefen.oa.R;

import java.util.List;

public class InstallImgAdapter extends RecyclerView.Adapter<InstallImgAdapter.HomeHolder>
         implements View.OnClickListener,View.OnLongClickListener{
    /**
     * Image sources for Glide. Only this list's size sets the item count, so types must have at
     * least as many entries.
     */
    private List<String> imgs;
    private List<String> types;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    private Context context;

    public void setContext(Context mContext) {
        context = mContext;

    }

    public InstallImgAdapter(List<String> imgs,List<String> types) {
        this.imgs = imgs;
        this.types = types;
    }

    /**
     * Keeps the given lists themselves, not copies, and then redraws every row.
     */
    public void update(List<String> list,List<String> types) {
        imgs = list;
        this.types = types;
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public InstallImgAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot leaves adding the view to the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_install_images, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(itemView);
        //将创建的View注册点击事件
        itemView.setOnClickListener(this );
        itemView.setOnLongClickListener(this);
        return homeHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull HomeHolder viewHolder, final int i) {
        //将数据保存在itemView的Tag中，以便点击时进行获取
        viewHolder.itemView.setTag(i);
        // parseInt throws NumberFormatException for a type string that is not an integer. For
        // example, "3" becomes id 3, and getNameById turns that id into the label text.
        viewHolder.type.setText(new YTImageType().getNameById(Integer.parseInt(types.get(i))));
        // The prepare_image drawable shows while the image is loading.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.prepare_image);
        Glide.with(context).load(imgs.get(i)).apply(options).
                listener(new RequestListener<Drawable>(){

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        
                        // e may be null here. Concatenating it with "" then logs "null" instead of
                        // throwing.
                        Log.e("Glideim",e+"");
                        // Returning false lets Glide go on with its own failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {

                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false;
                    }
                }).into(viewHolder.img);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Unboxes the position that onBindViewHolder saved in this row's tag.
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mItemLongClickListener != null){
            //注意这里使用getTag方法获取position
            mItemLongClickListener.onItemLongClick((Integer) v.getTag());
        }
        // Returns true even when no listener is set. This consumes the long press, so no click
        // follows it.
        return true;
    }

    @Override
    public int getItemCount() {
        return imgs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder only comes back for the same
        // position.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView type;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            type = itemView.findViewById(R.id.type);
        }
    }

    //define interface
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * 长按事件监听
     * @param itemLongClickListener
     */
    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        mItemLongClickListener = itemLongClickListener;
    }

    /**
     * 点击事件监听
     * @param itemClickListener
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
