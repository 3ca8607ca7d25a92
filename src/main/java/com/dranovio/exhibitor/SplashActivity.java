package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens the dashboard when a current show exists (restored by ExhibitorApp from
 * the saved "eventId" and "receipt_number"), otherwise the "add a show" screen, and then closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (ExhibitorApp.getCurrentShow() != null) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, IntermediateActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
