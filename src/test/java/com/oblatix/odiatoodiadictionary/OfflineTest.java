/*
 * Checks the offline paths: SearchActivity's reaction to losing and regaining the network, its
 * navigation card, and MainActivity's search of bundled headwords. The connectivity test takes the
 * network callback SearchActivity registered on the shadow ConnectivityManager and calls onLost
 * and onAvailable directly, idling the main looper after each call so the posted dialog changes
 * run before the asserts.
 */
package com.oblatix.odiatoodiadictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatix.odiatoodiadictionary.online.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;

public class OfflineTest extends AppTest {

    @Test
    public void losingTheConnectionShowsTheOfflineDialogWhichGoesOffline() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Takes the first callback in the shadow's set, which requires SearchActivity to have
        // registered one during setup.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();

        callback.onLost(ShadowNetwork.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        callback.onAvailable(ShadowNetwork.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // A second loss shows the dialog again, and the go-offline button is then tapped on the
        // dialog instance captured after the first loss; the tap must both start MainActivity and
        // close that dialog.
        callback.onLost(ShadowNetwork.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.button_goOffline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theNavCardOpensTheOfflineDictionary() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.navBarCardView).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typingListsBundledHeadwordsAndATapShowsTheMeaning() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.editText_offline);
        RecyclerView list = activity.findViewById(R.id.rcv_offline);

        box.setText("ଜଳ");
        // waitFor idles and polls for up to ten seconds, so the three rows need not exist yet when
        // setText returns.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        clickItem(list, 0);
        assertEquals("ପାଣି, ନୀର", ((TextView) activity.findViewById(R.id.offline_meaning)).getText().toString());

        // Text with no bundled match must empty the list rather than leave the previous three
        // rows.
        box.setText("କଖଗ");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
