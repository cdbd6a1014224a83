/*
 * Makes one text cell for each Integer in gears: each value is turned into a label when its cell
 * is bound, and the size of the list is the item count.
 */
package com.pelvirix.flashlighttools.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirix.flashlighttools.R;

import java.util.List;

/**
 * Items of the gear dial: 0..9 show their gear, 10 is SOS and the rest are blank, so that the
 * last gears can still reach the middle of the dial.
 */
public class GearAdapter extends RecyclerView.Adapter<GearAdapter.GearHolder> {

    private final LayoutInflater inflater;
    private final List<Integer> gears;

    public GearAdapter(Context context, List<Integer> gears) {
        this.inflater = LayoutInflater.from(context);
        this.gears = gears;
    }

    @Override
    public GearHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GearHolder(inflater.inflate(R.layout.item_gear, parent, false));
    }

    @Override
    public void onBindViewHolder(GearHolder holder, int position) {
        int gear = gears.get(position);
        // Negative values also take this branch and show as their number, for example -1 shows
        // "-1"; 11 and above fall through to the blank label.
        if (gear <= 9) {
            holder.tvGear.setText(String.valueOf(gear));
        } else if (gear == 10) {
            holder.tvGear.setText("SOS");
        } else {
            // Blank items still count in getItemCount and still take a cell, so the dial can
            // scroll the last real gears into its middle.
            holder.tvGear.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return gears.size();
    }

    static class GearHolder extends RecyclerView.ViewHolder {
        TextView tvGear;

        GearHolder(View itemView) {
            super(itemView);
            tvGear = itemView.findViewById(R.id.tv_gear);
        }
    }
}
