/*
 * Renders a RecyclerView list whose items are either ResultDetailsData entries or NativeAd
 * objects: getItemViewType sorts each item into one of two view types, onCreateViewHolder inflates
 * the matching row layout, and onBindViewHolder fills it, the text for entries (with a tap handler
 * reporting the entry to the listener) or just the headline for ads. Diffing wraps the caller's
 * entry callback in a callback that accepts any Object.
 */
package com.oblatix.odiatoodiadictionary.online.result.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.online.details.modal.ResultDetailsData;

/**
 * Lists ResultActivity's mixed list: result entries, and the native ads placed between them.
 * Entries are compared with the given DiffUtil, ads by identity.
 */
public class ResultAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {
    /**
     * View-type codes produced by getItemViewType and read back by onCreateViewHolder to pick the
     * layout.
     */
    private static final int TYPE_RESULT = 0;
    private static final int TYPE_AD = 1;
    private final OnClickListener onClickListener;

    /** Listener for the click on entries */
    public interface OnClickListener {
        void onClick(ResultDetailsData item);
    }

    public ResultAdapter(@NonNull DiffUtil.ItemCallback<ResultDetailsData> diffCallback,
                         OnClickListener onClickListener) {
        super(new DiffUtil.ItemCallback<Object>() {
            @Override
            public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
                if (oldItem instanceof ResultDetailsData && newItem instanceof ResultDetailsData) {
                    return diffCallback.areItemsTheSame((ResultDetailsData) oldItem, (ResultDetailsData) newItem);
                }
                // An entry against an ad, or two ads, match only by reference, so a fresh NativeAd
                // object in an ad's place counts as a removal plus an insertion rather than an
                // update.
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
                if (oldItem instanceof ResultDetailsData && newItem instanceof ResultDetailsData) {
                    return diffCallback.areContentsTheSame((ResultDetailsData) oldItem, (ResultDetailsData) newItem);
                }
                return oldItem == newItem;
            }
        });
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The submitted list must hold only NativeAd and ResultDetailsData objects, because every
        // other type is routed to the entry layout and cast to ResultDetailsData when bound.
        return getItem(position) instanceof NativeAd ? TYPE_AD : TYPE_RESULT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.item_native_ad, parent, false));
        }
        return new ResultViewHolder(inflater.inflate(R.layout.item_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // Branching on the holder class agrees with the view type because onCreateViewHolder
        // builds an AdViewHolder only for TYPE_AD.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).headline.setText(((NativeAd) item).getHeadline());
        } else {
            ResultDetailsData data = (ResultDetailsData) item;
            ((ResultViewHolder) holder).textView.setText(data.getTextData());
            // The listener is set again on every bind and captures this position's entry, so a
            // recycled row never reports the entry it showed before.
            holder.itemView.setOnClickListener(v -> onClickListener.onClick(data));
        }
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ResultViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.result_text);
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        final TextView headline;

        AdViewHolder(View view) {
            super(view);
            headline = view.findViewById(R.id.ad_headline);
        }
    }
}
