package com.dranovio.exhibitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric against the stand-in server, and prints where
 * it lands and what that screen shows. README's start command runs it (it is not part of the test run):
 * with -Dapp.show=activated, the activated show is put in place first, behind the activation check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestShow.startServer();
        try {
            if ("activated".equals(System.getProperty("app.show"))) {
                TestShow.activate();
            }
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            TestShow.waitFor(() -> true);
            System.out.println("Stand-in server: " + ExhibitorApp.getHostEntryAddress());
            System.out.println("Launched " + splash.getClass().getSimpleName() + ", landed on "
                    + screen.getClass().getSimpleName() + " (title: " + screen.getTitle() + ")");
            System.out.println("It shows:");
            print(screen.getWindow().getDecorView());
        } finally {
            TestShow.stopServer();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("  tab: " + tabs.getTabAt(i).getText());
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
