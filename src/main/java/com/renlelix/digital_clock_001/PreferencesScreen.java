/*
 * Puts a new PrefsFragment into the window's content root when the activity is created, replacing
 * whatever that container already held.
 */
package com.renlelix.digital_clock_001;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen opened by MyActivity's settings button. It shows PrefsFragment.
 */
public class PreferencesScreen extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsFragment())
                .commit();
    }
}
