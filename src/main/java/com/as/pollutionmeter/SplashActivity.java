/*
 * Blocks the main thread for two seconds during onCreate, then opens HomeActivity and finishes
 * itself so it leaves the back stack.
 */
package com.as.pollutionmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        Intent home = new Intent(this, HomeActivity.class);
        startActivity(home);
        finish();
    }
}
