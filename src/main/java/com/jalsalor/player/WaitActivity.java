package com.jalsalor.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened with "uri" and the per-slot extras; leads on to PlayerActivity with the same extras and
 * "url" taken from "uri", then closes.
 */
public class WaitActivity extends AppCompatActivity {

    /**
     * The copied intent keeps every extra, including the quality, cookie and DRM slots. The copy
     * only changes its target and its "url".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, PlayerActivity.class);
        // A missing "uri" extra gives a null "url".
        intent.putExtra("url", getIntent().getStringExtra("uri"));
        startActivity(intent);
        // Closing here keeps this screen out of the back stack between two players.
        finish();
    }
}
