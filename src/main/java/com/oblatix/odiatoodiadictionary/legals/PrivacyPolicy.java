/*
 * Shows a fixed attribution line as the privacy text. The on-screen back button and the system
 * back key both simply close the screen.
 */
package com.oblatix.odiatoodiadictionary.legals;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;

public class PrivacyPolicy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        TextView privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // Html.fromHtml turns the b tags into a bold span, so the TextView shows styled text, not
        // the tags.
        privacyPolicyTextView.setText(Html.fromHtml("<b> For content reference we use Creative Commons license project  Digital South Asia Library and the Digital Dictionaries of South Asia.</b>"));
        findViewById(R.id.back).setOnClickListener(v->{
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
