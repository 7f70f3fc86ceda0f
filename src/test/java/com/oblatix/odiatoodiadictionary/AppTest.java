package com.oblatix.odiatoodiadictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityManager;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityReadTracker;
import com.oblatix.odiatoodiadictionary.community.utils.FCMSender;
import com.oblatix.odiatoodiadictionary.community.utils.NotificationManager;
import com.oblatix.odiatoodiadictionary.community.utils.UserManager;
import com.oblatix.odiatoodiadictionary.utils.SubscriptionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localserver.DictionaryServer;

/**
 * Base of the app's tests: the local dictionary server, pointed at through api.host and fcm.url,
 * and a fresh start of the app's singletons and the stand-ins' state for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static DictionaryServer server;

    static {
        try {
            server = DictionaryServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.host", server.getUrl());
        System.setProperty("fcm.url", server.getUrl() + DictionaryServer.PUSH);
    }

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class, FirebaseRemoteConfig.class,
                FirebaseMessaging.class, CommunityManager.class, NotificationManager.class, FCMSender.class,
                UserManager.class, SubscriptionManager.class, CommunityReadTracker.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        server.pushes.clear();
    }

    /** Stops the dictionary server while the action runs, then starts it again on its port. */
    protected static void withServerDown(Runnable action) throws IOException {
        int port = java.net.URI.create(server.getUrl()).getPort();
        server.stop();
        try {
            action.run();
        } finally {
            server = DictionaryServer.start(port);
        }
    }

    /** Lays the list out so that its rows exist, then taps the row at the position. */
    protected static void clickItem(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The live network threads of the request queues. */
    protected static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }

    /** Runs the main looper until the condition holds, while network threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
