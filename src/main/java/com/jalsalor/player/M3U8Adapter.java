/*
 * Shows parsed playlist entries as cards in a RecyclerView, with search by title and a tap that
 * opens PlayerActivity. The adapter keeps two lists. It displays the caller's list and rewrites it
 * in place when a filter result arrives, while every search starts from a copy taken at
 * construction. onBindViewHolder fills each card from the entry's EXTINF, KODIPROP and url with
 * fixed fallbacks, and the click handler passes the chosen entry through a static field before
 * starting the player.
 */
package com.jalsalor.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class M3U8Adapter extends RecyclerView.Adapter<M3U8Adapter.M3U8ViewHolder> implements Filterable {

    /**
     * This is the caller's own list, not a copy; publishResults clears and refills it, so the
     * caller sees the filtered contents too.
     */
    private final List<M3U8Entry> m3u8Entries;
    /**
     * The snapshot is taken once, so entries added to the caller's list later are never searched,
     * and clearing the search restores only this snapshot.
     */
    private final List<M3U8Entry> m3u8EntriesFull;
    public M3U8Adapter(List<M3U8Entry> m3u8Entries) {
        this.m3u8Entries = m3u8Entries;
        this.m3u8EntriesFull = new ArrayList<>(m3u8Entries);
    }

    @NonNull
    @Override
    public M3U8ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_m3u8_entry, parent, false);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(lp);

        return new M3U8ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull M3U8ViewHolder holder, int position) {
        M3U8Entry entry = m3u8Entries.get(position);
        // A null entry, or one without EXTINF, gets the same placeholders as the else branch.
        // Every view is set on each bind because RecyclerView reuses holders, which would
        // otherwise keep an earlier card's text.
        if (entry != null && entry.EXTINF != null) {
            holder.titleTextView.setText(entry.EXTINF.title != null ? entry.EXTINF.title : "No Title");
            holder.groupTitleTextView.setText(entry.EXTINF.groupTitle != null ? entry.EXTINF.groupTitle : "No Group Title");
            // Glide shows the app icon while the logo loads; a null or empty logo uses the icon
            // without starting a request.
            if (entry.EXTINF.tvgLogo != null && !entry.EXTINF.tvgLogo.isEmpty()) {
                Glide.with(holder.itemView.getContext())
                        .load(entry.EXTINF.tvgLogo)
                        .placeholder(R.drawable.app_icon)
                        .into(holder.logoImageView);
            } else {
                holder.logoImageView.setImageResource(R.drawable.app_icon);
            }
        } else {
            holder.titleTextView.setText("No Title");
            holder.groupTitleTextView.setText("No Group Title");
            holder.logoImageView.setImageResource(R.drawable.app_icon);
        }
        if (entry != null && entry.KODIPROP != null) {
            // Shows the license type, such as com.widevine.alpha, or a dash when it is null or
            // empty.
            holder.textType.setText(!TextUtils.isEmpty(entry.KODIPROP.licenseType) ? entry.KODIPROP.licenseType : "-");
        } else {
            holder.textType.setText("-");
        }
        holder.textType.setVisibility((entry == null || entry.KODIPROP == null || TextUtils.isEmpty(entry.KODIPROP.licenseType)) ? View.GONE : View.GONE);
        holder.urlTextView.setVisibility(View.GONE);
        if (entry != null && entry.url != null) {
            holder.urlTextView.setText(entry.url);
        } else {
            holder.urlTextView.setText("No URL");
        }


        // The overlay runs from fully transparent at the top to black with alpha 0xB3 and then
        // 0xCC at the bottom; a new drawable is built on every bind.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xB3000000, 0xCC000000});
        holder.tv_layout.setBackground(gd);

        holder.cardview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PlayerActivity gets the entry from this static field, not from the Intent, so
                // the field must be assigned before startActivity. The cast after startActivity
                // needs the RecyclerView to sit in an Activity context; any other Context throws
                // ClassCastException.
                PlayerActivity.data = entry;
                Intent intent = new Intent();
                intent.setClass(view.getContext(), PlayerActivity.class);
                view.getContext().startActivity(intent);
                ((Activity)view.getContext()).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

    }

    @Override
    public int getItemCount() {
        return m3u8Entries.size();
    }

    static class M3U8ViewHolder extends RecyclerView.ViewHolder {
        CardView cardview1;
        LinearLayout tv_layout;
        TextView titleTextView;
        TextView urlTextView;
        TextView textType;
        TextView groupTitleTextView;
        ImageView logoImageView;

        public M3U8ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardview1 = itemView.findViewById(R.id.cardview1);
            tv_layout = itemView.findViewById(R.id.tv_layout);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            urlTextView = itemView.findViewById(R.id.urlTextView);
            groupTitleTextView = itemView.findViewById(R.id.groupTitleTextView);
            logoImageView = itemView.findViewById(R.id.logoImageView);
            textType = itemView.findViewById(R.id.text_type);
        }
    }
    @Override
    public Filter getFilter() {
        return m3u8Filter;
    }

    /**
     * Filtering builds a new list from m3u8EntriesFull and publishResults swaps it into the
     * displayed list. Matching is a case-insensitive substring test on the title: "News " becomes
     * "news" and matches "Channel News". A constraint of only spaces trims to empty, which every
     * non-null title contains, so it drops only the entries without a title.
     */
    private final Filter m3u8Filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<M3U8Entry> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(m3u8EntriesFull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (M3U8Entry entry : m3u8EntriesFull) {
                    if (entry.EXTINF.title != null && entry.EXTINF.title.toLowerCase().contains(filterPattern)) {
                        filteredList.add(entry);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is refilled in place, and notifyDataSetChanged redraws every row because no
            // per-item change is reported.
            m3u8Entries.clear();
            m3u8Entries.addAll((List<M3U8Entry>) results.values);
            notifyDataSetChanged();
        }
    };
}
