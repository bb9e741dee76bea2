/*
 * Reuses the sign-in form and task under the sign_up title, with register as the first step
 * instead of login.
 */
package com.wellaren.activity.forum;

import com.prestonplayz.hkhf.minecraft.R;

/** Registers a new member at the module's forum, then goes on as sign-in does. */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected int getTitleRes() {
        return R.string.sign_up;
    }

    @Override
    protected void submit(String name, String secret) throws Exception {
        appContext.forumRepository.register(moduleId, name, secret);
    }
}
