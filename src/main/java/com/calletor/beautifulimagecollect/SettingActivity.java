package com.calletor.beautifulimagecollect;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows R.xml.setting; its checkbox is saved under the key that SettingData.isAutoRefresh reads.
 */
public class SettingActivity extends PreferenceActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        this.addPreferencesFromResource( R.xml.setting );
    }
}
