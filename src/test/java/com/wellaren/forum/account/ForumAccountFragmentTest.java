/*
 * Drives the account screen end to end under Robolectric against the server from ForumTestBase.
 * Each test first adjusts server.data, the config or the saved credentials, and then start()
 * builds MainActivity and waits for the first load. Cards are read as lists of texts, rows are
 * clicked by their label, and started intents are taken in the order the clicks made them. Results
 * that arrive after background work are awaited with waitFor rather than asserted at once.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.travel.and.fun.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest extends ForumTestBase {
    /**
     * Must equal the id of the test config's first module: MainActivity passes that id, and the
     * first test asserts that the fragment received 1.
     */
    private static final long MODULE = 1;
    private MainActivity activity;

    private View card(int id) {
        return activity.findViewById(id);
    }

    /**
     * setup() runs create, start, resume and visible, and the rows are read only after the forum
     * card has become visible.
     */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> card(R.id.card_forum).getVisibility() == View.VISIBLE);
    }

    /**
     * Writes through the same store that the app reads, keyed by MODULE, so saving before start()
     * makes the screen come up signed in, as memberWithSavedCredentialsSeesSignedInRowsAndAvatar
     * expects.
     */
    private void saveCredentials(String name, String password) {
        Account account = app.forumManager.getAccount(MODULE);
        app.credentialStore.setUserName(account, name);
        app.credentialStore.setPassword(account, password);
    }

    private static void click(View card, String row) {
        ViewGroup group = (ViewGroup) card;
        // Child 0 is left out, matching the header that comes first in each card's texts; every
        // row whose row_label matches is clicked, not only the first one.
        for (int i = 1; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(row))
                group.getChildAt(i).performClick();
        }
    }

    private Intent nextStarted(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so the checks must follow the
        // order of the clicks; it returns null when nothing was started, and the next line then
        // throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(MODULE, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void startShowsFirstModuleInTheConfiguredTheme() throws Exception {
        start();
        View screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // The expected colour under the test config's theme; the second start(), after
        // PrimaryBgColor is changed to "LIGHT", must give a different one.
        assertEquals(0xFF212121, ((ColorDrawable) screen.getBackground()).getColor());
        assertEquals(MODULE, ((ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).moduleId);

        // The shared config object is changed in place before a new activity is built, so the new
        // fragment reads the changed theme.
        app.config.theme.PrimaryBgColor = "LIGHT";
        start();
        screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(0xFFFAFAFA, ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void guestSeesSignInAndForumCard() throws Exception {
        start();
        // With no saved credentials the guest rows show; Sign up is present here and disappears
        // once the next test sets registration to "0".
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        // getCreatedFromResId reports which drawable resource the avatar image was made from.
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // This also waits for the progress view to be GONE, so loading must end for a guest as
        // well.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void forumSwitchesHideSignUpPeopleAndConversations() throws Exception {
        // These are the keys that loadForumConfig reads from /config, and "0" turns each switch
        // off.
        server.data.put("registration", "0").put("membersVisible", "0").put("conversations", "0");
        start();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(card(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(R.id.card_forum)));

        saveCredentials("bob", "bob-pass");
        // Calls the fragment directly with code 111, as showAccountState does, but with result
        // code 0; the screen still reloads and signs bob in from the store.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        waitFor(() -> texts(card(R.id.card_account)).get(0).equals("bob"));
        assertEquals(Arrays.asList("bob", "Profile", "Sign out"), texts(card(R.id.card_account)));
        // People comes back once bob is signed in, so membersVisible "0" hides it only from
        // guests, while Conversations stays hidden for him too.
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
    }

    @Test
    public void memberWithSavedCredentialsSeesSignedInRowsAndAvatar() throws Exception {
        saveCredentials("alice", "alice-pass");
        start();
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(card(R.id.card_account)));
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar arrives later, so the test waits until it is a BitmapDrawable before it
        // checks the 48-pixel width.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    private MenuItem menuItem(int id) {
        // Reads the items of the options menu that Robolectric recorded for the activity.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    @Test
    public void searchShowsForGuestsWhenAllowedAndOpensSearchScreen() throws Exception {
        start();
        // Guests see search while the forum's guestSearch switch allows it.
        waitFor(() -> menuItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menuItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        ((SearchView) menuItem(R.id.menu_search).getActionView()).setQuery("lisbon", true);
        // Submitting the query starts ForumSearchActivity with the text in ARG_SEARCH_QUERY, and
        // nextStarted also checks the module id.
        assertEquals("lisbon", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void refreshReloadsCardsAndMenuWhereOnlyMembersMaySearch() throws Exception {
        server.data.put("guestSearch", "0");
        // By ColorUtils.contrastColor this colour has a luminance of about 0.87, so its
        // contrasting colour is black, and the refresh icon checked below is the black one.
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        start();
        // Runs the tasks posted within one second, so the hidden search item is checked after
        // loading; waitFor cannot wait for something to stay false.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menuItem(R.id.menu_search).isVisible());

        saveCredentials("alice", "alice-pass");
        // Saved credentials plus the refresh action reload the screen as a member, for whom search
        // shows even with guestSearch set to "0".
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> menuItem(R.id.menu_search).isVisible());
        assertEquals("alice", texts(card(R.id.card_account)).get(0));
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() throws Exception {
        saveCredentials("alice", "alice-pass");
        start();
        click(card(R.id.card_account), "Messages");
        nextStarted(ForumMessageActivity.class);
        click(card(R.id.card_account), "Conversations");
        nextStarted(ForumConversationActivity.class);
        click(card(R.id.card_account), "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        // The profile intent carries the signed-in user's name and the user id from the server,
        // which is 1 for alice.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
        click(card(R.id.card_forum), "People");
        nextStarted(ForumPeopleActivity.class);
        click(card(R.id.card_forum), "Statistics");
        nextStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void signInSavesCredentialsAndShowsSignedInRows() throws Exception {
        start();
        click(card(R.id.card_account), "Sign in");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        // The form LinearLayout is the content view's only child, and its children are the user
        // name field, the password field and the button, in the order ForumSignInActivity adds
        // them.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);

        ((EditText) form.getChildAt(0)).setText("alice");
        ((EditText) form.getChildAt(1)).setText("wrong");
        form.getChildAt(2).performClick();
        // The server's refusal message comes back as a toast, and the activity keeps running so
        // that another attempt can be made.
        waitFor(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());

        ((EditText) form.getChildAt(1)).setText("alice-pass");
        // A second click starts a new SignInTask; the refused first attempt already cleared the
        // manager's credentials, and this attempt sets them again.
        form.getChildAt(2).performClick();
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The password is saved only after success, under module 1.
        assertEquals("alice-pass", app.credentialStore.getPassword(app.forumManager.getAccount(MODULE)));

        // Hands the result to MainActivity as though the sign-in screen had returned, which makes
        // the account screen reload and show alice.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(card(R.id.card_account)).get(0).equals("alice"));
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(card(R.id.card_account)));
    }

    @Test
    public void signUpRowOpensSignUpForResult() throws Exception {
        start();
        click(card(R.id.card_account), "Sign up");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
        // Sign up is started for a result with request code 7, unlike the plain starts that the
        // other rows make.
        assertEquals(7, started.requestCode);
    }

    @Test
    public void signOutAfterYesEndsTheSessionAndShowsSignedOutRows() throws Exception {
        saveCredentials("alice", "alice-pass");
        start();
        // The saved credentials made start() sign in, so the server holds a session for alice.
        assertTrue(server.sessions.containsValue("alice"));
        click(card(R.id.card_account), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Sign-out happens only after the dialog's positive button is pressed, and the test
        // presses it directly.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> texts(card(R.id.card_account)).equals(Arrays.asList("Account", "Sign in", "Sign up")));
        // After sign-out the server session, the saved user name and the manager's cookie are all
        // gone.
        assertFalse(server.sessions.containsValue("alice"));
        assertEquals(null, app.credentialStore.getUserName(app.forumManager.getAccount(MODULE)));
        assertEquals(null, app.forumManager.sessionCookies);
    }

    @Test
    public void signOutInAnotherHostEndsTheSessionWithoutCrashing() throws Exception {
        saveCredentials("alice", "alice-pass");
        // A plain AppCompatActivity has no onSignedOut, so this checks that the fragment's
        // sign-out also works in a host other than MainActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", MODULE);
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, so loading starts before the wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> server.sessions.containsValue("alice") && host.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);

        click(host.findViewById(R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test passes once the server session has ended and the saved user name is cleared,
        // all without MainActivity.
        waitFor(() -> !server.sessions.containsValue("alice"));
        assertEquals(null, app.credentialStore.getUserName(app.forumManager.getAccount(MODULE)));
    }
}
