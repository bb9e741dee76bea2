/*
 * Base for the forum list screens. onCreate reads the module id, shows an empty ListView titled by
 * getScreenTitle, and starts LoadTask at once. LoadTask runs the subclass's load in the
 * background. Back on the UI thread it either toasts the result's message or turns each LabelValue
 * into a two-line row. Subclasses choose only the title and what load asks the repository for.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValue;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.forum.ForumResult;
import com.wellaren.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain list of what the module's forum returns for one screen, loaded off the UI thread; the
 * forum's message shows when it fails.
 */
public abstract class ForumListActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    protected long moduleId;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives module id 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        listView = new ListView(this);
        setContentView(listView);
        getSupportActionBar().setTitle(getScreenTitle());
        new LoadTask().execute();
    }

    protected abstract CharSequence getScreenTitle();

    /** Runs off the UI thread. */
    protected abstract ForumResult<List<LabelValue>> load() throws Exception;

    private final class LoadTask extends BaseAsyncTask {
        @Override
        protected Object doInBackground() {
            try {
                return load();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                ForumResult<List<LabelValue>> failed = new ForumResult<List<LabelValue>>();
                failed.message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                return failed;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            ForumResult<List<LabelValue>> loaded = (ForumResult<List<LabelValue>>) result;
            // On failure the list stays empty and no retry is started.
            if (!loaded.success) {
                Toast.makeText(ForumListActivity.this, loaded.message, Toast.LENGTH_LONG).show();
                return;
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (LabelValue item : loaded.data) {
                Map<String, String> row = new HashMap<String, String>();
                // label fills the first text line of simple_list_item_2 and value fills the
                // second.
                row.put("label", item.label);
                row.put("value", item.value);
                rows.add(row);
            }
            listView.setAdapter(new SimpleAdapter(ForumListActivity.this, rows, android.R.layout.simple_list_item_2,
                    new String[] {"label", "value"}, new int[] {android.R.id.text1, android.R.id.text2}));
        }
    }
}
