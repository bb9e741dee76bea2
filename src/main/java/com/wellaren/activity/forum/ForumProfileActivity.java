/*
 * Fills the shared forum list screen from the path "members/" plus the user id; user 42 asks for
 * "members/42", and a missing extra gives "members/0". Unlike the other list screens, it passes
 * null for both field names.
 */
package com.wellaren.activity.forum;

import com.wellaren.data.LabelValue;
import com.wellaren.manager.forum.ForumResult;

import java.util.List;

/** The member of ARG_USER_ID (titled ARG_USER_NAME): one row per field the forum returns for them. */
public class ForumProfileActivity extends ForumListActivity {
    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getStringExtra("ARG_USER_NAME");
    }

    @Override
    protected ForumResult<List<LabelValue>> load() throws Exception {
        long userId = getIntent().getLongExtra("ARG_USER_ID", 0);
        return appContext.forumRepository.getRows(moduleId, "members/" + userId, null, null);
    }
}
