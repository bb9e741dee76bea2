/*
 * Builds its view in code: one padded TextView that shows the forum URL of the module named by the
 * ARG_MODULE_ID extra, found through ModuleManager.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.context.ApplicationContext;

/** A plain settings screen for the forum module of ARG_MODULE_ID: it names the module's forum. */
public class ForumSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.settings);
        TextView forum = new TextView(this);
        // setPadding takes raw pixels, so the 32-pixel gap looks smaller on denser screens.
        forum.setPadding(32, 32, 32, 32);
        forum.setText(((ApplicationContext) getApplicationContext()).moduleManager
                .getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0)).getUrl());
        setContentView(forum);
    }
}
