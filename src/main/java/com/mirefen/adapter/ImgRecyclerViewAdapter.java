/*
 * Shows a list of Bitmaps as image cells and reports taps by position through an optional
 * OnItemClickListener. The adapter itself is the View.OnClickListener for every cell.
 * onCreateViewHolder attaches it once per view, and onBindViewHolder stores the current position
 * as the view's tag, which onClick reads back. setContext must be called before binding, because
 * Glide is started from that context.
 */
package com.mirefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirefen.oa.R;

import java.util.List;

public class ImgRecyclerViewAdapter extends RecyclerView.Adapter<ImgRecyclerViewAdapter.HomeHolder> implements View.OnClickListener {

    private Context context;
    private OnItemClickListener mItemClickListener;
    private List<Bitmap> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public ImgRecyclerViewAdapter(List<Bitmap> list){
        this.list = list;
    }

    public void update(List<Bitmap> l){
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_img,viewGroup,false);
        HomeHolder homeHolder = new HomeHolder(v);
        v.setOnClickListener(this);
        return homeHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        HomeHolder h = holder;
        // The tag is rewritten on every bind, so a tap reports the position last bound to that
        // view.
        holder.itemView.setTag(position);
        Glide.with(context)
                .load(list.get(position))
                .into(h.itemImg);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps are ignored.
        if(mItemClickListener != null){
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        ImageView itemImg;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.item_img);
        }
    }

    /**
     * Receives the adapter position of a tapped image.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }
}
