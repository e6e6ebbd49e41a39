/*
 * Shows the static about screen from its layout when the activity is created.
 */
package com.calletor.beautifulimagecollect;

import android.app.Activity;
import android.os.Bundle;

public class ApplicationAboutActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState);

        this.setContentView( R.layout.application_about_acticity );
    }
}
