/*
 * Feeds a list of Wi-Fi scan results into rows that each show the result's SSID, and reports the
 * tapped result to an optional listener. The list reference is shared with the owning pop-up and
 * is replaced through update.
 */
package com.melrirex.superihoco.wifinet.widget;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrirex.superihoco.wifinet.R;

import java.util.List;

public class SoftApPopwindowAdapter extends RecyclerView.Adapter<SoftApPopwindowAdapter.MyHolder> {
        /**
         * This list may be null, in which case getItemCount reports zero rows.
         */
        private List<ScanResult> data;
        private OnItemClickListener onItemClickListener;

        SoftApPopwindowAdapter(List<ScanResult> data) {
                this.data = data;
        }

        void update(List<ScanResult> data) {
                this.data = data;
                // Every row is redrawn because the whole list may have changed in both size and
                // content.
                notifyDataSetChanged();
        }

        void setOnItemClickListener(OnItemClickListener itemClickListener) {
                this.onItemClickListener = itemClickListener;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_softap_popwindow_item, parent, false);
                return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
                // position is always below getItemCount, so data cannot be null when a row is
                // bound.
                ScanResult scanResult = data.get(position);
                holder.textView.setText(scanResult.SSID);
                // A new click listener is set on each bind, replacing the one left from the row's
                // previous item.
                holder.itemView.setOnClickListener(v -> {
                        int adapterPosition = holder.getAdapterPosition();
                        if (null != onItemClickListener && adapterPosition != RecyclerView.NO_POSITION) {
                                // The position is read at click time, not at bind time, so after
                                // the list changes a click reports the item now at that row. A row
                                // waiting for its next layout has no position and reports nothing.
                                onItemClickListener.onItemClick(data.get(adapterPosition));
                        }
                });

        }

        @Override
        public int getItemCount() {
                return null == data ? 0 : data.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
                TextView textView;
                MyHolder(View itemView) {
                        super(itemView);
                        // The text view is looked up once per holder and reused whenever the row
                        // is rebound.
                        textView = itemView.findViewById(R.id.softap_popwindow_item_name);
                }
        }

        /**
         * Receives the ScanResult object itself taken from the list, not its index.
         */
        public interface OnItemClickListener {
                void onItemClick(ScanResult data);
        }
}
