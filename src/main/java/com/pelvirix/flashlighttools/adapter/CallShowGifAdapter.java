/*
 * Shows each GifItem's cover in a grid cell and puts a check mark on the cell whose url equals
 * selectedGifUrl. A tap makes that item the selection, stores its cover id in AppConfig, redraws
 * every cell so that only the new one is marked, and then tells the listener the url.
 */
package com.pelvirix.flashlighttools.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.model.GifItem;

import java.util.List;

/**
 * Grid of call-show GIF covers. A tap selects the GIF, marks it and reports its url; the selection
 * starts as the stored one.
 */
public class CallShowGifAdapter extends RecyclerView.Adapter<CallShowGifAdapter.GifHolder> {

    private final LayoutInflater inflater;
    private final List<GifItem> items;
    private String selectedGifUrl;
    private OnGifSelectListener onGifSelectListener;

    public CallShowGifAdapter(Context context, List<GifItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Read once, when the adapter is built; a later change to the stored url is only seen by a
        // new adapter.
        this.selectedGifUrl = AppConfig.getInstance().getCallGif();
    }

    public void setOnGifSelectListener(OnGifSelectListener listener) {
        onGifSelectListener = listener;
    }

    public String getSelectedGifUrl() {
        return selectedGifUrl;
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifHolder(inflater.inflate(R.layout.item_call_show_gif, parent, false));
    }

    @Override
    public void onBindViewHolder(GifHolder holder, int position) {
        final GifItem item = items.get(position);
        holder.ivCover.setImageResource(item.getCoverResId());
        // The mark depends only on the url, so every item that shares the selected url is marked;
        // getUrl must not return null here.
        boolean selected = item.getUrl().equals(selectedGifUrl);
        // INVISIBLE rather than GONE keeps the mark's space in the layout, so a cell keeps its
        // size when the selection moves.
        holder.hookView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGifUrl = item.getUrl();
                AppConfig.getInstance().setCallShowId(item.getCoverResId());
                // The whole list is rebound because the position of the previously marked cell is
                // not kept.
                notifyDataSetChanged();
                if (onGifSelectListener != null) {
                    onGifSelectListener.onGifSelected(item.getUrl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        View hookView;

        GifHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            hookView = itemView.findViewById(R.id.hook_view);
        }
    }

    public interface OnGifSelectListener {
        void onGifSelected(String url);
    }
}
