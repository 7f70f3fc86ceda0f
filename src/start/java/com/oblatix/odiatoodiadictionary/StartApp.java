/*
 * Boots the app inside Robolectric the way a launcher would. It starts a local DictionaryServer on
 * a free port and points the api.host and fcm.url system properties at it, then builds the
 * activity named by the package's launch intent. It lets the main looper run so that screen can
 * start its successor, builds that next activity from the intent it started, and writes the
 * visible view tree to standard output before stopping the server.
 */
package com.oblatix.odiatoodiadictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.DictionaryServer;

/**
 * Starts the app under Robolectric as the launcher does, against the local dictionary server,
 * and prints what SearchActivity shows after the landing screen's hand-off. Not a test: run it
 * with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; the real one is carried in getUrl.
        DictionaryServer server = DictionaryServer.start(0);
        System.setProperty("api.host", server.getUrl());
        System.setProperty("fcm.url", server.getUrl() + DictionaryServer.PUSH);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity landing = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Advances the paused main looper's clock by 500 ms, running work posted with delays
        // inside that window; getNextStartedActivity below only sees an activity started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(landing).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Shown: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component; an intent without one throws
        // NullPointerException here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each printed line is the indentation, the class's simple name, then " #entryName" when
        // the view has an id and the quoted text for any TextView subclass such as a Button; each
        // level of children adds two spaces.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
