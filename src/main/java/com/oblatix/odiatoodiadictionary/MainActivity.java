/*
 * Offline dictionary screen. onCreate reads the whole bundled word list into an insertion-ordered
 * map before it wires any view. After that, each edit of the search box rebuilds the list of
 * headwords that begin with the trimmed text and hands it to the adapter. Tapping a listed
 * headword looks up its meaning in the same map and shows it in the meaning view. The map is
 * filled once and only read afterwards.
 */
package com.oblatix.odiatoodiadictionary;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatix.odiatoodiadictionary.online.search.adapter.SearchAdapter;
import com.oblatix.odiatoodiadictionary.online.search.modal.SearchData;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline dictionary. Headwords and meanings come from the bundled asset offline_words.txt,
 * one "headword TAB meaning" per line, so no network is needed.
 */
public class MainActivity extends BaseActivity {
    /**
     * Asset file name, opened through the activity's AssetManager; only lines that contain a tab
     * produce an entry.
     */
    private static final String WORD_LIST = "offline_words.txt";
    /**
     * LinkedHashMap keeps file order, so matches appear in the order their headwords appear in the
     * file. A repeated headword keeps its first position but takes the meaning from its last line.
     */
    private final Map<String, String> words = new LinkedHashMap<>();
    private SearchAdapter adapter;
    private TextView meaning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loaded before the watcher is added, so no search can run against an empty map.
        loadWords();
        meaning = findViewById(R.id.offline_meaning);
        RecyclerView recyclerView = findViewById(R.id.rcv_offline);
        // The click receives the row's SearchData, and its value field is used as the map key.
        adapter = new SearchAdapter(new SearchData.DiffUtils(), data -> meaning.setText(words.get(data.value)));
        recyclerView.setAdapter(adapter);
        EditText editText = findViewById(R.id.editText_offline);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes "  ka " search as "ka", and turns whitespace-only input into
                // empty text, which clears the list.
                showMatches(s.toString().trim());
            }
        });
    }

    /** Lists the headwords that start with the typed text; empty text lists nothing. */
    private void showMatches(String typed) {
        // Linear scan over every headword; the prefix test is case-sensitive and compares
        // characters exactly.
        List<SearchData> matches = new ArrayList<>();
        if (!typed.isEmpty()) {
            for (String headword : words.keySet()) {
                if (headword.startsWith(typed)) {
                    matches.add(new SearchData(headword));
                }
            }
        }
        // A fresh list is submitted each time, so an empty input submits an empty list and clears
        // the rows.
        adapter.submitList(matches);
    }

    private void loadWords() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getAssets().open(WORD_LIST), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 splits only at the first tab, so "a\tb\tc" gives headword "a" and
                // meaning "b\tc". A line with no tab yields one part and is skipped.
                String[] parts = line.split("\t", 2);
                if (parts.length == 2) {
                    words.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            // A failure to open or read the asset aborts the activity's creation with an unchecked
            // exception rather than showing an empty dictionary.
            throw new IllegalStateException("The bundled word list is missing", e);
        }
    }
}
