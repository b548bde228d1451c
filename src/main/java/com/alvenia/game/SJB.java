/*
 * Activity that sets its title and inflates its layout; App hands this class to the SDK at
 * startup.
 */
package com.alvenia.game;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SJB extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("石头剪刀布");
        setContentView(R.layout.activity_sjb);
    }
}
