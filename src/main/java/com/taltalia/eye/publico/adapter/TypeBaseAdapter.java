/*
 * Feeds a RecyclerView from a list: every row inflates the same layout and, when that layout has a
 * publico_tv_name view, shows a label for the item at that position. getItemCount bounds the
 * positions onBindViewHolder receives, so a null list gives zero rows and bind is never called.
 */
package com.taltalia.eye.publico.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.ChannelItem;

import java.util.List;

/**
 * Rows of a type list: one row layout per item, showing the item's name.
 */
public class TypeBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int layoutId;
    private final List<T> items;

    public TypeBaseAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row; passing false
        // leaves attaching the row to the RecyclerView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        TextView name = holder.itemView.findViewById(R.id.publico_tv_name);
        if (name != null) {
            // A ChannelItem shows its name; any other item shows String.valueOf, so a null item
            // reads "null".
            name.setText(item instanceof ChannelItem ? ((ChannelItem) item).getName() : String.valueOf(item));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
