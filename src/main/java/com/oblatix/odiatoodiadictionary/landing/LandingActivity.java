/*
 * Splash screen that shows the logo and, 500 ms later, opens SearchActivity with a shared-element
 * animation on the logo. The delayed start is posted on a Handler in onCreate. onStop finishes
 * this screen once the transition has played, and onDestroy drops the post if it has not run yet.
 */
package com.oblatix.odiatoodiadictionary.landing;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.online.search.SearchActivity;

public class LandingActivity extends AppCompatActivity {

    private ImageView logo;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen.installSplashScreen(this);
        setContentView(R.layout.activity_landing);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        logo = findViewById(R.id.mainLogo);

        handler.postDelayed(() -> {
            Intent intent = new Intent(LandingActivity.this, SearchActivity.class);
            // NEW_TASK with CLEAR_TASK makes the search screen the root of a fresh task, so Back
            // from it does not come back here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The string names the shared element. The logo animates across only where the target
            // layout gives a view the same transition name.
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(LandingActivity.this,
                            logo,
                            getResources().getString(R.string.shared_logo_trasition_name));
            startActivity(intent, options.toBundle());
        }, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // finishAfterTransition lets the scene transition play out before the activity is
        // finished.
        finishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        // A screen left within the 500 ms opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
