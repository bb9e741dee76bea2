/*
 * Fills the shared forum list screen with the forum's "members" resource, giving getRows "name"
 * and "postCount" as each row's two fields.
 */
package com.wellaren.activity.forum;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.data.LabelValue;
import com.wellaren.manager.forum.ForumResult;

import java.util.List;

/** The forum's members: name and post count. */
public class ForumPeopleActivity extends ForumListActivity {
    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.people);
    }

    @Override
    protected ForumResult<List<LabelValue>> load() throws Exception {
        return appContext.forumRepository.getRows(moduleId, "members", "name", "postCount");
    }
}
