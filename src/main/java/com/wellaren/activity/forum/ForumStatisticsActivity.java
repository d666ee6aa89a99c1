/*
 * Wraps ForumStatisticsFragment and passes the launching intent's extras, ARG_MODULE_ID among
 * them, on to it unchanged as the fragment's arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.travel.and.fun.R;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics screen of the forum module in ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.statistics);
        // Adding the fragment only on a fresh start keeps a recreated activity from holding two of
        // them; the restored fragment keeps its arguments.
        if (savedInstanceState == null) {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
