/*
 * Exercises the features around the search screen: the theme toggle, the menu sheet (privacy
 * policy, share, other apps), the exit dialog, the forced-update prompt and the community card's
 * badge. latestDialog() and nextAction() idle the main looper first, so dialogs and intents
 * started by the last click are in place. nextAction() reduces a started intent to "action data"
 * text so store links compare as one string. The required version comes from a system property
 * that clearRemoteConfig removes after each test, so it does not leak into later tests.
 */
package com.oblatix.odiatoodiadictionary.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.FirebaseFirestore;
import com.oblatix.odiatoodiadictionary.AppTest;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.CommunityActivity;
import com.oblatix.odiatoodiadictionary.community.models.Post;
import com.oblatix.odiatoodiadictionary.legals.PrivacyPolicy;
import com.oblatix.odiatoodiadictionary.online.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SearchScreenTest extends AppTest {

    private SearchActivity start() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null when nothing was started; an intent with no data URI leaves a trailing space
     * after the action.
     */
    private static String nextAction(SearchActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getAction() + " " + (next.getData() == null ? "" : next.getData());
    }

    @After
    public void clearRemoteConfig() {
        System.clearProperty("remoteconfig.required_version");
    }

    @Test
    public void theToggleSwitchesTheThemeForEveryScreen() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.get().findViewById(R.id.theme_toggle).performClick();
        // Recreating the activity applies the theme chosen by the toggle.
        controller.recreate();
        SearchActivity activity = controller.get();

        TypedValue light = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        // isLightTheme resolving to 0 means the dark theme is active.
        assertEquals(0, light.data);
        assertEquals(R.drawable.ic_light_mode, shadowOf(((ImageButton) activity.findViewById(R.id.theme_toggle))
                .getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.imageView4).isActivated());

        // A separately launched screen resolves the same dark theme, so the choice holds for the
        // whole app.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        policy.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);

        activity.findViewById(R.id.theme_toggle).performClick();
        // A second toggle must store dark_mode as false; the default of true makes the check fail
        // if nothing was written.
        assertFalse(activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getBoolean("dark_mode", true));
    }

    @Test
    public void theMenuOffersPrivacyPolicyShareAndCancel() {
        SearchActivity activity = start();
        activity.findViewById(R.id.menuCardView).performClick();
        Dialog sheet = latestDialog();
        sheet.findViewById(R.id.privacyPolicyCardView).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        sheet.findViewById(R.id.shareCardView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is carried inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.oblatix.odiatoodiadictionary"));

        sheet.findViewById(R.id.menuHideCardView).performClick();
        assertFalse(sheet.isShowing());

        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void otherAppsOpenTheirStorePagesAndKeepTheToken() {
        SearchActivity activity = start();
        activity.findViewById(R.id.menuCardView).performClick();
        latestDialog().findViewById(R.id.otherAppsCardView).performClick();
        Dialog sheet = latestDialog();
        sheet.findViewById(R.id.odiaCalendar).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=in.odishaexclusive.odianewspaper",
                nextAction(activity));
        assertFalse(sheet.isShowing());
        // After the store link opens, the "_" preferences must hold a non-empty "fb" string.
        assertTrue(activity.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", "").length() > 0);
    }

    @Test
    public void backAsksBeforeExiting() {
        SearchActivity activity = start();
        // Back only opens the dialog; the stay button dismisses it and leaves the activity
        // running.
        activity.onBackPressed();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.btn_stay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back press offers an app card that opens that app's store page.
        latestDialog().findViewById(R.id.app_card_prachina).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.odiacalendar.prachina", nextAction(activity));

        activity.onBackPressed();
        latestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRequiredVersionAboveThisOneAsksForTheUpdate() {
        // A required version of 43 shows no dialog but 44 does, so only a value above the app's
        // own version prompts for the update.
        System.setProperty("remoteconfig.required_version", "43");
        start();
        assertNull(latestDialog());

        System.setProperty("remoteconfig.required_version", "44");
        SearchActivity activity = start();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.oblatix.odiatoodiadictionary", nextAction(activity));
    }

    @Test
    public void theCommunityCardOpensTheCommunityAndItsBadgeFollowsThePosts() {
        SearchActivity activity = start();
        View badge = activity.findViewById(R.id.communityNotificationBadge);
        shadowOf(Looper.getMainLooper()).idle();
        // With no posts stored, the badge stays hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // A post stored before a new search screen opens makes that screen's badge visible.
        FirebaseFirestore.getInstance().collection("posts").add(new Post("ନମସ୍କାର", "u1", "Asha", null));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        badge = activity.findViewById(R.id.communityNotificationBadge);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());

        activity.findViewById(R.id.communityCardView).performClick();
        assertEquals(CommunityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the community screen marks the posts as seen, so the badge hides after the next
        // resume.
        Robolectric.buildActivity(CommunityActivity.class).setup();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        // A newer post brings the badge back on the following resume.
        FirebaseFirestore.getInstance().collection("posts").add(new Post("ନୂଆ ଖବର", "u2", "Bina", null));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
