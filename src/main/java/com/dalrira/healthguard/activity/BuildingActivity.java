/*
 * Displays a screen titled with the "building" string and the activity_building layout.
 */
package com.dalrira.healthguard.activity;

import android.os.Bundle;

import com.dalrira.healthguard.R;

public class BuildingActivity extends QKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.building);
        setContentView(R.layout.activity_building);
    }

}
