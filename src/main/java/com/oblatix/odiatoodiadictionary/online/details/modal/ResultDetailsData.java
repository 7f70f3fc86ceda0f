package com.oblatix.odiatoodiadictionary.online.details.modal;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Holds one entry's HTML, rewritten for display, plus its headword.
 */
public class ResultDetailsData {

    private static final String TAG = ResultDetailsData.class.getSimpleName();

    private String textData;
    private String queryWord;


    /**
     * Parses on every call. FROM_HTML_MODE_COMPACT exists from API 24 (N), and older versions use
     * the one-argument form.
     */
    public Spanned getTextData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(textData,Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(textData);
        }
    }

    public void setTextData(String textData) {
        // Drops the number of a first hit, "<nmb>1)</nmb>", and no other "1)". The text inside
        // nmb is made bold.
        this.textData = textData.replace("<blockquote>", "<p>")
                .replace("<span", "<br><span")
                .replace("<nmb>1)</nmb>", "<nmb></nmb>")
                .replace("<nmb>", "<nmb><b>")
                .replace("</nmb>", "</b></nmb>");
    }

    public String getQueryWord() {
        return queryWord;
    }

    public void setQueryWord(String queryWordIn) {
        // Keeps the text before the first " p.", so "word p.12" gives "word". Without " p.",
        // the whole text is the headword.
        int pageStart = queryWordIn.indexOf(" p.");
        queryWord = pageStart < 0 ? queryWordIn : queryWordIn.substring(0, pageStart);
    }

    public String getRawHtml() {
        return textData;
    }

    // equals and hashCode compare by content so the DiffUtil below can match items

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResultDetailsData that = (ResultDetailsData) o;
        // Both fields must be set, or this throws.
        return textData.equals(that.textData) && queryWord.equals(that.queryWord);
    }

    @Override
    public int hashCode() {
        return Objects.hash(textData, queryWord);
    }

    public static class DiffUtil extends androidx.recyclerview.widget.DiffUtil.ItemCallback<ResultDetailsData> {

        @Override
        public boolean areItemsTheSame(@NonNull ResultDetailsData oldItem, @NonNull ResultDetailsData newItem) {
            // Items match only when all content is equal, so a changed entry counts as one removed
            // and one inserted.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ResultDetailsData oldItem, @NonNull ResultDetailsData newItem) {
            return oldItem.equals(newItem);
        }
    }
}
