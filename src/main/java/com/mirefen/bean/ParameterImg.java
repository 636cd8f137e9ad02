package com.mirefen.bean;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one image-list row on AutoActivity, not a server reply. group is the append-list index
 * of the row, recyclerView its thumbnail grid and info its label. bitmap holds the thumbnails
 * (slot 0 is the "add" placeholder) and base64 the encoded images to send, one slot behind bitmap.
 */
public class ParameterImg {
    /**
     * An append-list index, so it only points to the right row while that list keeps its order.
     */
    private int group;
    private RecyclerView recyclerView;
    private String info;
    /**
     * Mutable and non-null from construction: AutoActivity adds the placeholder right after new.
     */
    private List<Bitmap> bitmap = new ArrayList<>();
    /**
     * Mutable and non-null from construction; grows and shrinks together with bitmap.
     */
    private List<String> base64 = new ArrayList<>();

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Example: with two photos, bitmap holds 3 entries (the placeholder and two thumbnails) and
     * base64 holds 2; base64 entry i belongs to bitmap entry i + 1.
     */
    public List<Bitmap> getBitmap() {
        return bitmap;
    }

    /**
     * A new list must also start with the placeholder, and base64 must be replaced to match, or
     * the one-slot offset breaks.
     */
    public void setBitmap(List<Bitmap> bitmap) {
        this.bitmap = bitmap;
    }

    public List<String> getBase64() {
        return base64;
    }

    public void setBase64(List<String> base64) {
        this.base64 = base64;
    }
}
