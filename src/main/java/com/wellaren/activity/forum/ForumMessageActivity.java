/*
 * Sets the title to the messages string and adds no views; the account card's Messages row starts
 * it with ARG_MODULE_ID in the intent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.travel.and.fun.R;

/**
 * Opens and shows its title; the screen itself is not part of this project.
 */
public class ForumMessageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messages);
    }
}
