/*
 * Hosts ForumStatisticsFragment directly in android.R.id.content, so no layout file is needed. The
 * screen carries the statistics title and the theme's action-bar colour. The module id extra is
 * copied into the fragment's arguments, as 0 when it is absent.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumStatisticsFragment;

/** Hosts ForumStatisticsFragment for the module of ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.statistics);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                Color.parseColor(((ApplicationContext) getApplicationContext()).configManager.theme.ActionBarBgColor)));
        // After recreation the fragment manager restores the fragment with its arguments, so a new
        // one is added only on a fresh start; otherwise the restored fragment would be replaced by
        // a blank copy.
        if (savedInstanceState == null) {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
