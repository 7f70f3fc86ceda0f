/*
 * Holds one searched string and bases equality on that string, so list updates through DiffUtils
 * treat entries with the same value as the same row with unchanged contents.
 */
package com.oblatix.odiatoodiadictionary.online.search.modal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * Data for storing the searched values
 */
public class SearchData {
    // title of the search data
    public String value;

    public SearchData(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SearchData searchData = (SearchData) obj;
        // Equality rests on value alone, and hashCode below uses the same field, so equal entries
        // also hash alike.
        return value.equals(searchData.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    public static class DiffUtils extends DiffUtil.ItemCallback<SearchData> {
        @Override
        public boolean areItemsTheSame(@NonNull SearchData oldItem, @NonNull SearchData newItem) {
            // Identity and contents both come down to comparing value, so an entry whose text
            // changes is handled as one item removed and another added, not as an updated row.
            return oldItem.value.equals(newItem.value);
        }

        @Override
        public boolean areContentsTheSame(@NonNull SearchData oldItem, @NonNull SearchData newItem) {
            return oldItem.equals(newItem);
        }
    }
}
