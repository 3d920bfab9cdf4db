/*
 * Preference screen fragment whose entries are loaded from the preferences XML resource; setTime
 * reads the stored values on each refresh.
 */
package com.renlelix.digital_clock_001;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PrefsFragment extends PreferenceFragment
{
    private static final String KEY_EDIT_TEXT_PREFERENCE = "dateType";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
