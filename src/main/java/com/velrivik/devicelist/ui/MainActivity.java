/*
 * Shows the device list screen by inflating its layout when the activity is created, with no other
 * logic.
 */
package com.velrivik.devicelist.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velrivik.tsmart.devicelist.R;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView so AppCompat is set up first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity_main);
    }
}
