/*
 * Base for the Robolectric forum tests. Before each test it builds a new ForumServer, which loads
 * its data afresh, so changes one test makes to server.data or to the sessions don't reach the
 * next one. After each test it stops that server. waitFor and texts are helpers that the
 * subclasses share.
 */
package com.wellaren.forum.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.travel.and.fun.R;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import forumserver.ForumServer;

/** Starts the forum stand-in on a free port and points the app's config at it. */
public abstract class ForumTestBase {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; port() then reports the one that was actually
        // bound.
        server = new ForumServer(0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Only the first module is pointed at the server. The port changes with every test, so
        // this has to run before each one.
        app.config.modules.get(0).url = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as background work posts its results. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds. Each round sleeps 10 ms to give background threads real time,
        // then idles the main looper for 10 ms so that their posted results run, which allows
        // about five seconds of sleep before the test fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // A last check after the loop, so a condition that becomes true during the final round
        // still passes.
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The card's header title, then the label of each row. */
    protected static List<String> texts(View card) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = (ViewGroup) card;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Child 0 is taken to be the header; if a card has no header, findViewById finds no
            // title there and the next line throws.
            TextView text = child.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
