/*
 * Sign-in form with two hooks, getTitleRes and submit, which let ForumSignUpActivity reuse both
 * the form and the task. A click starts a SubmitTask with what both fields hold at that moment. In
 * the background the task runs submit, loads the member and stores both credentials. Back on the
 * UI thread it either finishes with RESULT_OK or toasts the error.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BaseAsyncTask;

/**
 * Name and password: signs in to the module's forum, loads the member, saves the credentials and
 * returns RESULT_OK; a failure shows the forum's message and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    protected long moduleId;
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        Button submit = (Button) findViewById(R.id.submit);
        // One resource titles both the button and the action bar.
        submit.setText(getTitleRes());
        getSupportActionBar().setTitle(getTitleRes());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task, so repeated taps send repeated requests.
                new SubmitTask(userName.getText().toString(), password.getText().toString()).execute();
            }
        });
    }

    protected int getTitleRes() {
        return R.string.sign_in;
    }

    protected void submit(String name, String secret) throws Exception {
        appContext.forumRepository.getSession(moduleId);
        // A false login becomes an exception carrying the user_name_missing text, which SubmitTask
        // turns into a toast.
        if (!appContext.forumRepository.login(name, secret)) {
            throw new Exception(getString(R.string.user_name_missing));
        }
    }

    private final class SubmitTask extends BaseAsyncTask {
        private final String name;
        private final String secret;

        SubmitTask(String name, String secret) {
            this.name = name;
            this.secret = secret;
        }

        /** Null when signed in, else the message to show. */
        @Override
        protected Object doInBackground() {
            try {
                submit(name, secret);
                appContext.forumRepository.loadUser(moduleId);
                ForumSession session = appContext.forumRepository.getSession(moduleId);
                // Credentials are saved only after submit and loadUser have both returned, so a
                // failed attempt never overwrites the stored name and password.
                appContext.credentials.saveUsername(session, name);
                appContext.credentials.savePassword(session, secret);
                return null;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // toString is the fallback when the exception has no message, so the toast always
                // has text.
                return ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null) {
                // MainActivity reacts only to RESULT_OK, and that is what makes the account screen
                // and drawer reload.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, (String) result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
