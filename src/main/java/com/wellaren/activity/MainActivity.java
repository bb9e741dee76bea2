/*
 * Builds the main screen from three parts: an action bar coloured from the theme, a drawer listing
 * every module from ModuleManager, and a content frame that holds one module fragment at a time.
 * Drawer rows are built in the same order as getModules, so a clicked position leads straight to
 * its module, and openModule swaps in a forum or web fragment for it. Results of forum sign-in and
 * sign-up arrive here and are passed on to whatever fragment fills the content frame.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's start: a drawer of the settings file's modules and the selected module's screen. */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor accepts forms such as #RRGGBB; any other string in the settings file
        // throws IllegalArgumentException here, at start-up.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        // The toggle listens to the drawer so the home icon follows the drawer's open or closed
        // state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes getModules directly, which holds only while reloadDrawer
                // builds exactly one row per module in list order.
                openModule(appContext.moduleManager.getModules().get(position).getId());
                drawerLayout.closeDrawers();
            }
        });
        reloadDrawer();

        // After recreation the fragment manager restores the previous fragment, so the first
        // module opens only on a fresh start; opening it again would replace the user's choice.
        if (savedInstanceState == null) {
            openModule(appContext.moduleManager.getModules().get(0).getId());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer indicator match whether the drawer came back open
        // or closed.
        drawerToggle.syncState();
    }

    /** Shows the module's screen: WebFragment for a web module, ForumAccountFragment for a forum. */
    public void openModule(long moduleId) {
        Module module = appContext.moduleManager.getModule(moduleId);
        Bundle args = new Bundle();
        Fragment fragment;
        // Only the exact type "Forum" gets the forum screen; every other type, an unknown one
        // included, gets the web fragment.
        if ("Forum".equals(module.getType())) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
            // Only forum modules set the action bar title here; for a web module the title stays
            // as it was.
            getSupportActionBar().setTitle(module.getTitle());
        } else {
            fragment = new WebFragment();
            args.putLong("ModuleId", moduleId);
        }
        fragment.setArguments(args);
        // replace removes the previous module fragment, so content_frame holds at most one module
        // screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /** Lists the modules again; a forum module shows its signed-in member's name. */
    public void reloadDrawer() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Module module : appContext.moduleManager.getModules()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", module.getTitle());
            if ("Forum".equals(module.getType())) {
                // A forum row's second line is the signed-in member's name, or empty when the
                // session has no user; web rows carry no "member" entry.
                ForumSession.User user = appContext.forumRepository.getSession(module.getId()).user;
                row.put("member", user == null ? "" : user.name);
            }
            rows.add(row);
        }
        drawerList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "member"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Sign-in (3) and sign-up (7) are started from this activity, so their results come here; the
     * account screen reloads on its request code 111, and the drawer with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed attempts are ignored. A success from either screen is passed on as
        // 111, so the account fragment handles sign-in and sign-up through one code. Nothing is
        // forwarded when the content frame is empty.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                fragment.onActivityResult(111, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items get the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
