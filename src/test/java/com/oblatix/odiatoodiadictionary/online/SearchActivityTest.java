package com.oblatix.odiatoodiadictionary.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.oblatix.odiatoodiadictionary.AppTest;
import com.oblatix.odiatoodiadictionary.landing.LandingActivity;
import com.oblatix.odiatoodiadictionary.online.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SearchActivityTest extends AppTest {

    @Test
    public void launcherHandsOffToSearchAfterHalfASecond() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }
}
