/*
 * Helpers shared by the community screen tests. They sign an account in, seed and read Firestore
 * collections, open the community activity, and drive its feed rows, dialogs and popup menus. Most
 * helpers drain the main looper with idle() after acting, so posted callbacks and listener updates
 * land before a test asserts. open() must run before feed(), row(), feedTexts() or any helper that
 * reads the activity field. The seeding and reading helpers call getResult() directly on the
 * returned tasks, so those tasks must already be complete, or getResult() throws.
 */
package com.oblatix.odiatoodiadictionary.community;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.oblatix.odiatoodiadictionary.AppTest;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.models.Post;
import com.oblatix.odiatoodiadictionary.community.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Signing in through the stand-ins, the feed's rows, menus and dialogs. */
public abstract class CommunityTestBase extends AppTest {
    protected static final String ADMIN = "admin@community.example";
    /**
     * Set by open(); subclasses can use it to move the activity through its lifecycle.
     */
    protected ActivityController<CommunityActivity> controller;
    protected CommunityActivity activity;

    /**
     * Runs every task queued on the main looper, so work posted by the previous step has finished
     * before the next one.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the result intent an account picker would return, carrying the chosen email and
     * display name; signIn passes it to GoogleSignIn.
     */
    protected static Intent chosenAccount(String email, String name) {
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
    }

    /** Signs the account in as the app does, with its profile and token written. */
    protected static FirebaseUser signIn(String email, String name) {
        // The ID token comes from the account parsed out of the picker intent, and the next line
        // turns it into the Firebase credential.
        String idToken = GoogleSignIn.getSignedInAccountFromIntent(chosenAccount(email, name)).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        // The profile write must succeed; an error callback fails the test at once with an
        // AssertionError.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(new UserManager.ActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        // Drains the looper so the sign-in and profile callbacks have run before the current user
        // is read.
        idle();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    protected static String addPost(String content, String authorId, long createdAt) {
        // The author name uses the first four characters of authorId, so an id shorter than four
        // throws StringIndexOutOfBoundsException; for example "u123xyz" gives "Author u123".
        Post post = new Post(content, authorId, "Author " + authorId.substring(0, 4), null);
        // Overrides the creation time with epoch milliseconds so tests can control feed order.
        post.setCreatedAt(new Date(createdAt));
        // Returns the document id that add() assigned, for later lookups with document().
        return FirebaseFirestore.getInstance().collection("posts").add(post).getResult().getId();
    }

    protected static DocumentSnapshot document(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    /**
     * Copies every document in the collection into a list so tests can count or inspect them.
     */
    protected static List<QueryDocumentSnapshot> all(String collection) {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
            documents.add(document);
        }
        return documents;
    }

    protected CommunityActivity open() {
        controller = Robolectric.buildActivity(CommunityActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected RecyclerView feed() {
        // layOut runs on every call, so each row lookup sees the list as it stands at that moment.
        RecyclerView list = activity.findViewById(R.id.posts_recycler_view);
        layOut(list);
        return list;
    }

    protected View row(int position) {
        // Throws NullPointerException when no holder is bound at the position, such as one past
        // the last item.
        return feed().findViewHolderForAdapterPosition(position).itemView;
    }

    protected List<String> feedTexts() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = feed();
        // Collects the post_content text for each adapter position in order, starting at index 0.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(i), R.id.post_content));
        }
        return texts;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view with this id under parent, then drains the looper so the click's effects are
     * visible.
     */
    protected void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        // Idles first, so a dialog posted by the last action has been shown before it is fetched.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the latest alert dialog's positive button. */
    protected static void confirm() {
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the titles of the most recent popup menu in menu order.
     */
    protected static List<String> popupTitles() {
        idle();
        List<String> titles = new ArrayList<>();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Fires the popup's click listener with the first item whose title matches exactly, as a tap
     * would; if no title matches, the test fails.
     */
    protected static void choose(String title) {
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /**
     * Depth-first search that checks root itself and then its children in index order; returns the
     * first view of the given type, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
