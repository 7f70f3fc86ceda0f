/*
 * Shows a list of SearchData entries in a RecyclerView, one inflated recent_list_element row per
 * entry with its value as text, and hands the tapped entry to the caller's listener. ListAdapter
 * holds the current list and uses the supplied DiffUtil callback to work out row changes when a
 * new list is submitted. onCreateViewHolder builds the rows, and onBindViewHolder passes each
 * position's item to SearchViewHolder.onBind.
 */
package com.oblatix.odiatoodiadictionary.online.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.online.search.modal.SearchData;

/** Adapter for the recent list elements */
public class SearchAdapter extends ListAdapter<SearchData, SearchAdapter.SearchViewHolder> {
    private final OnClickListener onClickListener;

    /**
     * The diff callback decides which rows are kept, moved or rebound when a new list arrives;
     * SearchData.DiffUtils is one such callback.
     */
    public SearchAdapter(@NonNull DiffUtil.ItemCallback<SearchData> diffCallback,
                         OnClickListener onClickListener) {
        super(diffCallback);
        this.onClickListener = onClickListener;
    }

    /** Listener for the click on elements */
    public interface OnClickListener {
        void onClick(SearchData data);
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public SearchViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.recent_element_text);
        }

        /**
         * The click handler is set again on every bind, so a recycled row reports the entry it now
         * shows rather than the one it showed before.
         */
        public void onBind(SearchData data, OnClickListener onClickListener) {
            textView.setText(data.value);
            itemView.setOnClickListener(v -> onClickListener.onClick(data));
        }
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_list_element, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        SearchData data = getItem(position);
        holder.onBind(data, onClickListener);
    }
}
