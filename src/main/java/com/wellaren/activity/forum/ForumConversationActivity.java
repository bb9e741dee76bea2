/*
 * Fills the shared forum list screen with the forum's "conversations" resource, giving getRows
 * "title" and "lastPoster" as each row's two fields.
 */
package com.wellaren.activity.forum;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.data.LabelValue;
import com.wellaren.manager.forum.ForumResult;

import java.util.List;

/** The signed-in member's conversations: title and last poster. */
public class ForumConversationActivity extends ForumListActivity {
    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.conversations);
    }

    @Override
    protected ForumResult<List<LabelValue>> load() throws Exception {
        return appContext.forumRepository.getRows(moduleId, "conversations", "title", "lastPoster");
    }
}
