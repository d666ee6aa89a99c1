/*
 * Starts ForumServer on the port of the first module's url, launches MainActivity through
 * Robolectric and waits until the forum card is visible. It then prints the row texts of both
 * cards. The server is stopped in finally, even when the wait fails.
 */
package com.wellaren.forum.account;

import android.view.View;

import com.travel.and.fun.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import forumserver.ForumServer;

/**
 * The start command (see README): starts the forum stand-in on the configured port, runs
 * MainActivity under Robolectric and prints what the account screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // URI.getPort returns -1 when the url names no port, so the configured url needs an
        // explicit one.
        ForumServer server = new ForumServer(URI.create(app.config.modules.get(0).url).getPort());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View forumCard = activity.findViewById(R.id.card_forum);
            // The texts are read only after the forum card turns visible, the same point that
            // ForumAccountFragmentTest.start waits for.
            ForumTestBase.waitFor(() -> forumCard.getVisibility() == View.VISIBLE);
            System.out.println("Account card: " + ForumTestBase.texts(activity.findViewById(R.id.card_account)));
            System.out.println("Forum card: " + ForumTestBase.texts(forumCard));
        } finally {
            server.stop();
        }
    }
}
