/*
 * Builds its form in code and runs each sign-in attempt as a SignInTask on BackgroundTask's shared
 * thread, so the UI thread never waits on the network. The task puts the typed credentials into
 * ForumManager before calling loadUser, which forgets them again on a refusal. Only on success
 * does onPostExecute copy them into CredentialStore under this module's Account.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.travel.and.fun.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.Account;
import com.wellaren.service.response.ServiceResponse;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionLogger;

/**
 * Sign-in form for the forum module in ARG_MODULE_ID. A successful sign-in saves the user name and
 * password and finishes with RESULT_OK; a refusal shows the forum's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives 0, and Config.module(0) then throws unless a module has id 0; the
        // task catches that, and the click has no visible effect.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);

        userName = new EditText(this);
        userName.setHint(R.string.user_name);
        password = new EditText(this);
        password.setHint(R.string.password);
        // The password variation masks the characters as they are typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setText(R.string.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time, so each click sends the current text; several
                // clicks queue several tasks that run one after another.
                new SignInTask(userName.getText().toString(), password.getText().toString()).execute();
            }
        });

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(userName);
        form.addView(password);
        form.addView(signIn);
        setContentView(form);
    }

    private final class SignInTask extends BackgroundTask {
        /**
         * These copies are fixed at click time, so edits made while the task waits in the queue do
         * not change this attempt.
         */
        private final String name;
        private final String secret;

        SignInTask(String name, String secret) {
            this.name = name;
            this.secret = secret;
        }

        @Override
        protected Object doInBackground() {
            try {
                // The credentials must be set first, because loadUser signs in only with the ones
                // the manager holds.
                appContext.forumManager.setCredentials(name, secret);
                return appContext.forumManager.loadUser(moduleId);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                // Any failure, such as a network error or an unknown module, is logged and becomes
                // null, which onPostExecute passes over without a message.
                return null;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            ServiceResponse<Account.User> response = (ServiceResponse<Account.User>) result;
            if (response != null && response.success) {
                // getAccount returns the same Account that loadUser just filled, so the
                // credentials are stored under this module's id.
                Account account = appContext.forumManager.getAccount(moduleId);
                appContext.credentialStore.setUserName(account, name);
                appContext.credentialStore.setPassword(account, secret);
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else if (response != null && response.message != null) {
                Toast.makeText(ForumSignInActivity.this, response.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
