/*
 * Opens the app on the write-message screen and, on each creation, records the device language for
 * speech input.
 */
package com.example.admin.smsmessenger.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.admin.smsmessenger.fragments.WriteMessageFragment;

import java.util.Locale;

/**
 * The launcher: shows the write-message screen.
 */
public class IndexActivity extends AppCompatActivity {

    /**
     * The speech recognition language: the device's language as a BCP-47 tag.
     */
    public static String LangCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshed on every creation, so a locale changed while the app runs is picked up when
        // the activity is next made; a US English device gives "en-US".
        LangCode = Locale.getDefault().toLanguageTag();
        // On recreation the fragment manager restores the existing fragment, and adding another
        // would stack a second screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WriteMessageFragment())
                    .commit();
        }
    }
}
