/*
 * Fills the home grid with module tiles, each built from a String array whose first element is a
 * numeric module id. For each tile, YTModuleType turns that id into a drawable name and a display
 * name. The drawable name is resolved to a resource id and loaded by Glide, and the display name
 * becomes the caption. Tapping a tile opens the activity for that module id and passes the whole
 * array as the extra "s". The context arrives in the constructor and is used for resources, Glide
 * and starting activities, so it is available before the first bind.
 */
package com.mirefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirefen.bean.YTModuleType;
import com.mirefen.oa.ClientActivity;
import com.mirefen.oa.EquipmentActivity;
import com.mirefen.oa.FactoryActivity;
import com.mirefen.oa.InstallActivity;
import com.mirefen.oa.PayActivity;
import com.mirefen.oa.ProcurementActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.RoleActivity;
import com.mirefen.oa.StorageActivity;
import com.mirefen.oa.UserActivity;

import java.util.List;

public class HomeGvRecyclerViewAdapter extends RecyclerView.Adapter<HomeGvRecyclerViewAdapter.HomeHolder> {

    /**
     * Element 0 of each entry must hold a decimal module id. The other elements are only forwarded
     * to the opened activity.
     */
    private List<String[]> list;
    private Context context;
    private YTModuleType moduleType;


    public HomeGvRecyclerViewAdapter(List<String[]> list,Context mContext){
        this.list = list;
        this.context = mContext;
        // One YTModuleType per adapter, shared by every bind for the id-to-image and id-to-name
        // lookups.
        moduleType = new YTModuleType();
    }
    public void update(List<String[]> l){
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gv_home,viewGroup,false);
        return new HomeHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        HomeHolder h = holder;
        final String[] item =  list.get(position);

        // getIdentifier searches this app package's drawables by name and returns 0 when none
        // matches. Integer.parseInt throws NumberFormatException if item[0] is not a number, for
        // example "x".
        int imgid = context.getResources().getIdentifier(
                moduleType.getImgById(Integer.parseInt(item[0])),
                "drawable",context.getPackageName());
        Glide.with(context)
                .load(imgid).into(h.gvImg);
        h.gvText.setText(moduleType.getNameById(Integer.parseInt(item[0])));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch compares the raw string, so "1" through "9" each start one activity.
                // Any other value, including "01", leaves the tap with no effect, even though
                // parseInt reads "01" as 1 for the image and caption.
                switch (item[0]){
                    case "1":
                        context.startActivity(new Intent(context, InstallActivity.class).putExtra("s",item));
                        break;
                    case "2":
                        context.startActivity(new Intent(context, EquipmentActivity.class).putExtra("s",item));
                        break;
                    case "3":
                        context.startActivity(new Intent(context, StorageActivity.class).putExtra("s",item));
                        break;
                    case "4":
                        context.startActivity(new Intent(context, ProcurementActivity.class).putExtra("s",item));
                        break;
                    case "5":
                        context.startActivity(new Intent(context, FactoryActivity.class).putExtra("s",item));
                        break;
                    case "6":
                        context.startActivity(new Intent(context, RoleActivity.class).putExtra("s",item));
                        break;
                    case "7":
                        context.startActivity(new Intent(context, UserActivity.class).putExtra("s",item));
                        break;
                    case "8":
                        context.startActivity(new Intent(context, PayActivity.class).putExtra("s",item));
                        break;
                    case "9":
                        context.startActivity(new Intent(context, ClientActivity.class).putExtra("s",item));
                        break;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the tile image and caption views, found once when the holder is created.
     */
    class HomeHolder extends RecyclerView.ViewHolder{

        ImageView gvImg;
        TextView gvText;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            gvImg = itemView.findViewById(R.id.gv_img);
            gvText =itemView.findViewById(R.id.gv_text);
        }
    }
}
