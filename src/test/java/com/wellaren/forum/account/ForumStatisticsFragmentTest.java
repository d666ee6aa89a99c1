/*
 * Robolectric tests that open ForumStatisticsActivity for module 1 against the local ForumServer
 * that the base class starts, then check the statistics card's header, row labels and figures, the
 * empty view and the toasts. start() sets the activity field that view() and fragment() read, so
 * every test calls it before looking up any view. Tests change server.data or stop the server
 * either before start() or before asking for a reload, and the figures then follow from what the
 * server counts. Loading runs in the background, so each check on loaded content goes through
 * waitFor.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.travel.and.fun.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.LabelValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.gmariotti.cardslib.library.view.CardViewNative;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest extends ForumTestBase {
    private ForumStatisticsActivity activity;

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void start() {
        // Robolectric's setup() takes the activity through create, start and resume, so its
        // fragment is attached and has begun loading when this returns.
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
    }

    private ForumStatisticsFragment fragment() {
        // The fragment sits in the content container; if another fragment is there the cast
        // throws, and if none is there this returns null.
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static List<String> values(View card) {
        List<String> values = new ArrayList<>();
        // Starts at 1 because child 0 is the card header, as in texts(); a card shown without a
        // header would lose its first row here.
        for (int i = 1; i < ((ViewGroup) card).getChildCount(); i++) {
            values.add(((TextView) ((ViewGroup) card).getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void showsTheFiguresThatTheForumCounted() throws Exception {
        start();
        waitFor(() -> view(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        // The labels list is the header title followed by one label per row, so it has seven
        // entries while the values list below has six.
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                texts(view(R.id.card_statistics_stats)));
        // one guest session: the statistics screen's own
        assertEquals(Arrays.asList("2", "3", "2", "2", "1", "1"), values(view(R.id.card_statistics_stats)));
        // Once figures have loaded the empty view must be hidden, so the screen never shows both.
        assertEquals(View.GONE, view(R.id.empty).getVisibility());
    }

    @Test
    public void longValuesAreCutAndTappingARowToastsTheWholeValue() throws Exception {
        start();
        // StatisticsCard is an inner class, so it needs a fragment instance; the card is filled by
        // hand here instead of from the server.
        ForumStatisticsFragment.StatisticsCard card = fragment().new StatisticsCard(activity);
        card.items = new ArrayList<>();
        // A 20-character and a 21-character value: the assertion below shows that 20 characters
        // are kept whole, while 21 become the first 19 characters plus "...", 22 characters in
        // all.
        for (String value : new String[] {"12345678901234567890", "123456789012345678901"}) {
            LabelValue item = new LabelValue();
            item.label = "Figure";
            item.value = value;
            card.items.add(item);
        }
        // w() must run before setCard, because setCard walks the card's rows, which stay null
        // until w() builds them.
        card.w();
        CardViewNative view = new CardViewNative(activity, null);
        view.setCard(card);
        assertEquals(Arrays.asList("12345678901234567890", "1234567890123456789..."), values(view));
        ((ViewGroup) view).getChildAt(2).performClick();
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureShowsTheEmptyViewAndTheForumsMessage() throws Exception {
        // With the statistics switch off, the server answers success false together with its
        // message, which the fragment is expected to toast.
        server.data.put("statistics", "0");
        start();
        waitFor(() -> view(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.card_statistics_stats).getVisibility());
        assertEquals("Statistics are not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableForumShowsTheEmptyViewWithoutToast() throws Exception {
        // With the server stopped the request cannot connect; unlike a refusal from the forum,
        // this shows the empty view with no toast at all.
        server.stop();
        start();
        waitFor(() -> view(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshAndRequestCode111ReloadTheFigures() throws Exception {
        start();
        waitFor(() -> view(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        // The shadow drawable records the resource it was created from, which is how the menu icon
        // is identified.
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // A thread with no posts raises only the thread count, so the first figure goes from 2 to
        // 3 while posts and active members stay the same.
        server.data.getJSONArray("threads").put(new JSONObject().put("title", "New").put("posts", new org.json.JSONArray()));
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> values(view(R.id.card_statistics_stats)).get(0).equals("3"));

        server.data.getJSONArray("threads").put(new JSONObject().put("title", "Newer").put("posts", new org.json.JSONArray()));
        // Request code 111 reloads even with result code 0 and no data; the added thread moves the
        // first figure from 3 to 4.
        fragment().onActivityResult(111, 0, null);
        waitFor(() -> values(view(R.id.card_statistics_stats)).get(0).equals("4"));
    }
}
