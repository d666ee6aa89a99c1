/*
 * Hosts the forum account screen for the config's first module and tells it when to reload.
 * onCreate adds a ForumAccountFragment that carries that module's id in ARG_MODULE_ID. A
 * successful REQUEST_SIGN_IN result and onSignedOut both go through showAccountState, which calls
 * the fragment's onActivityResult with code 111 and RESULT_OK.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the config's first forum module.
 */
public class MainActivity extends AppCompatActivity {
    /** The request code that the account screen starts the sign-in with. */
    public static final int REQUEST_SIGN_IN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means a fresh start; on recreation the fragment manager restores the
        // fragment itself, and adding another would put a second one in android.R.id.content.
        if (savedInstanceState == null) {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            Bundle arguments = new Bundle();
            // modules.get(0) throws IndexOutOfBoundsException if config.json lists no modules.
            arguments.putLong("ARG_MODULE_ID", appContext.config.modules.get(0).id);
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sign-ins and other request codes only reach super, so the screen keeps its
        // current state.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK)
            showAccountState();
    }

    public void onSignedOut() {
        showAccountState();
    }

    /**
     * Reloads the account screen (its request code 111), which then makes the menu again.
     */
    private void showAccountState() {
        // findFragmentById returns null when nothing sits in android.R.id.content, so this needs
        // the fragment that onCreate added to be in place.
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
    }
}
