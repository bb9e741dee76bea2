/*
 * Titles the screen with the raw query but URL-encodes it for the request, so "red fox" becomes
 * "search?q=red+fox". getRows is given "text" and "author" as each row's fields.
 */
package com.wellaren.activity.forum;

import com.wellaren.data.LabelValue;
import com.wellaren.manager.forum.ForumResult;

import java.net.URLEncoder;
import java.util.List;

/** The threads and posts that match ARG_SEARCH_QUERY, with their authors. */
public class ForumSearchActivity extends ForumListActivity {
    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getStringExtra("ARG_SEARCH_QUERY");
    }

    @Override
    protected ForumResult<List<LabelValue>> load() throws Exception {
        String query = URLEncoder.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"), "UTF-8");
        return appContext.forumRepository.getRows(moduleId, "search?q=" + query, "text", "author");
    }
}
