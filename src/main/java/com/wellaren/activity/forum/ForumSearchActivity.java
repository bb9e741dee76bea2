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
        return appContext.forumRepository.getRows(moduleId, "search?q=" + URLEncoder.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"), "UTF-8"), "text", "author");
    }
}
