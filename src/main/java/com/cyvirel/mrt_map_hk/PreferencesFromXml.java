package com.cyvirel.mrt_map_hk;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The settings screen: writes the default SharedPreferences that AppGlobals and Fragment_Map_Place read.
public class PreferencesFromXml extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference keys and defaults come from the preferences XML, and the readers look them up
        // by those same names.
        addPreferencesFromResource(R.xml.preferences);
    }
}
