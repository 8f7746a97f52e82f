/*
 * Shows a list of HolderClass entries as rows with each entry's title and local path, and passes
 * row taps to an optional listener. The adapter inflates one row layout per holder and fills its
 * two text views from the list entry at the bound position. Each holder keeps a reference to its
 * adapter and looks up the listener only when tapped, so a listener set after rows were created
 * still gets clicks.
 */
package com.example.admin.videotomp3.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.admin.videotomp3.R;
import com.example.admin.videotomp3.classes.HolderClass;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder> {
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Held by reference from the constructor, not copied; binding and getItemCount read it
     * directly, so changes show only once the adapter is notified.
     */
    ArrayList<HolderClass> itemsName;

    public RecyclerViewAdapter(Context context, ArrayList<HolderClass> itemsName) {
        this.layoutInflater = LayoutInflater.from(context);
        this.itemsName=itemsName;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent's layout params still apply to it.
        View itemView = layoutInflater.inflate(R.layout.pattren_layout_item, parent, false);
        return new ItemHolder(itemView,this);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.textTitle.setText(itemsName.get(position).getTitle());
        holder.textpath.setText(itemsName.get(position).getLocalPath());
    }

    @Override
    public int getItemCount() {
        return itemsName.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
         TextView textTitle,textpath;
         private RecyclerViewAdapter parent;
        public ItemHolder(View itemView, RecyclerViewAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.parent=parent;
            textTitle = itemView.findViewById(R.id.tv_title);
            textpath = itemView.findViewById(R.id.tv_path);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the tap is simply ignored.
            final OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder item, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }




}
