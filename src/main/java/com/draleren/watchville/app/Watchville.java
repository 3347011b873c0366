/*
 * Application entry point that initializes the feedback library and the Facebook SDK when the
 * process starts.
 */
package com.draleren.watchville.app;

import android.app.Application;

import app.util.FeedbackLauncher;

import com.facebook.FacebookSdk;

public class Watchville extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FeedbackLauncher.initFeedback(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

}
