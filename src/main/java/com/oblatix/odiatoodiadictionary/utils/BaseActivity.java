/*
 * Picks the light or dark theme from the dark_mode flag in the AppPrefs preferences whenever a
 * subclass activity is created, defaulting to light.
 */
package com.oblatix.odiatoodiadictionary.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblatix.odiatoodiadictionary.R;

public class BaseActivity extends AppCompatActivity {
    protected static final String KEY_DARK_MODE = "dark_mode";
    protected static final String PREF_NAME = "AppPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply theme before setContentView
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        boolean isDarkMode = prefs.getBoolean(KEY_DARK_MODE, false);
        // The theme is set before super.onCreate and any setContentView, so views inflated
        // afterward use it.
        setTheme(isDarkMode ? R.style.Theme_OdiaToOblaTix_Dark : R.style.Theme_OdiaToOblaTix);
        
        super.onCreate(savedInstanceState);
    }
}
