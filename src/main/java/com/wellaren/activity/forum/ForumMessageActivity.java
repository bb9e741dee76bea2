/*
 * Fills the shared forum list screen with the forum's "messages" resource, giving getRows
 * "subject" and "sender" as each row's two fields.
 */
package com.wellaren.activity.forum;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.data.LabelValue;
import com.wellaren.manager.forum.ForumResult;

import java.util.List;

/** The signed-in member's private messages: subject and sender. */
public class ForumMessageActivity extends ForumListActivity {
    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.messages);
    }

    @Override
    protected ForumResult<List<LabelValue>> load() throws Exception {
        return appContext.forumRepository.getRows(moduleId, "messages", "subject", "sender");
    }
}
