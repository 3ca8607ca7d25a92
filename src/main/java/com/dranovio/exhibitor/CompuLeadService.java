/*
 * Background work handler that writes an error-level log line when the queued intent carries a
 * true "logout_turnout" extra, and otherwise does nothing.
 */
package com.dranovio.exhibitor;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.dranovio.exhibitor.util.AppLogger;

public class CompuLeadService extends JobIntentService {

  private static final String TAG = "CompuLeadService";

  private void logTurnout() {
    Log.e(TAG, "logoutTurnout");
  }

  @Override
  protected void onHandleWork(final Intent intent) {

    AppLogger.log("MOC", "CompuLeadService onHandleWork");

    // A null intent counts as no logout.
    final boolean doLogout = intent != null && intent.getBooleanExtra("logout_turnout", false);

    if (doLogout) {
      logTurnout();
    }
  }
}
