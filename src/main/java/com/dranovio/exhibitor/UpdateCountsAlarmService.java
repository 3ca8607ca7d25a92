package com.dranovio.exhibitor;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.sync.RequestDispatcher;

import com.dranovio.exhibitor.util.AppLogger;

/**
 * Job of the update-counts alarm (com.UPDATECOUNT...): uploads the current show's lead counts
 * (device check-in) when a network is available. RequestDispatcher.updateCount decides whether the
 * show wants counts now.
 */
public class UpdateCountsAlarmService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        AppLogger.log("MOC", "UpdateCountsAlarmService onHandleWork");
        if (ExhibitorApp.isNetworkAvailable()) {
            RequestDispatcher.getInstance().updateCount();
        }
    }
}
