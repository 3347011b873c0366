/*
 * Base for the app's activities: it records each title change and writes it into the saved state
 * so a recreated activity gets its title back, forwards resume, pause and stop to the analytics
 * logger, and lets fragments that implement BackHandler veto the back press.
 */
package com.draleren.watchville.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.FacebookLogger;

import java.util.List;

import navigation.BackHandler;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Last title seen by onTitleChanged, or null when the title was cleared; written to the saved
     * state under the same key onCreate reads back.
     */
    private String savedTitle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString("watchville:state:title"));
        }
    }

    @Override protected void onResume() {
        super.onResume();

        FacebookLogger.activateApp(this);
    }

    @Override protected void onPause() {
        super.onPause();
        FacebookLogger.deactivateApp(this);
    }

    @Override protected void onStop() {
        super.onStop();
        FacebookLogger.stopLogging(this);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("watchville:state:title", savedTitle);
    }

    @Override protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        savedTitle = title != null ? title.toString() : null;
    }

    /**
     * Fragments are asked in list order; the first BackHandler that refuses ends the press, so
     * later fragments are not asked and the default back behaviour does not run.
     */
    @Override public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BackHandler) {
                    BackHandler handler = (BackHandler) fragment;
                    if (!handler.allowBackPressed()) {
                        return;
                    }
                }
            }
        }

        super.onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
