/*
 * Hosts the badge dialog: on first creation it adds a MyBadgeDialogFragment that receives the
 * intent's extras as arguments; after recreation the fragment manager restores it, so none is
 * added again.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MyBadgeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            MyBadgeDialogFragment myBadgeDialogFragment = new MyBadgeDialogFragment();
            myBadgeDialogFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(myBadgeDialogFragment, "my_badge_fragment_tag").commit();
        }
    }
}
