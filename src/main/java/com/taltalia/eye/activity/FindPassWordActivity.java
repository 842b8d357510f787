/*
 * Lets the user ask for a password reminder for an account name, prefilled from the launching
 * intent's "username" extra. A click on the send button runs requestPassword, which checks for
 * input and network before handing the name to AlarmChecker. The callback writes the outcome into
 * the button's own text, masking the returned address, and restores the prompt text three seconds
 * later.
 */
package com.taltalia.eye.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.listener.base.OperationCallback;
import com.taltalia.eye.listener.base.OnViewClickListener;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.DeviceUtils;

public class FindPassWordActivity extends BaseActivity {
    /**
     * Holds the text last read from the input box; it is overwritten on each request.
     */
    private String email;
    private Button sendButton;
    private EditText usernameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word);
        setTitleBar(getString(R.string.login), 1);
        initViews();
    }

    private void initViews() {
        this.usernameInput = (EditText) findViewById(R.id.et_find_username);
        this.sendButton = (Button) findViewById(R.id.bt_send_to_email);
        this.sendButton.setClickable(true);
        this.sendButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FindPassWordActivity.this.requestPassword(FindPassWordActivity.this);
            }
        });
        String username = getIntent().getStringExtra("username");
        this.usernameInput.setText(username);
    }

    private void requestPassword(Context context) {
        this.email = getTextValue(this.usernameInput);
        // An empty name stops here with a prompt, so no request is sent.
        if (isEmptyString(this.email)) {
            showToast(getString(R.string.input_username));
            return;
        }
        if (!DeviceUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.networkerro));
        } else {
            // The request only runs when a network is available; failures arrive in onFailure as a
            // message string that is shown as a toast.
            AlarmChecker.getInstance().requestPassword(this.email, new OperationCallback(context) {
                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    // The success payload is a string: empty means the name is not registered,
                    // otherwise it is shown after the has_sent text in masked form.
                    String userid = (String) obj;
                    if (userid.equals("")) {
                        FindPassWordActivity.this.sendButton.setText(FindPassWordActivity.this.getString(R.string.login_username_not_registered));
                    } else {
                        // end is the index of the first '@' (character code 64), so name is the
                        // local part before it.
                        int end = userid.indexOf(64);
                        String name = userid.substring(0, end);
                        StringBuilder builder = new StringBuilder();
                        String email;
                        // Mask the local part of the address, keeping its first three characters when it is long enough
                        if (name.length() > 3) {
                            for (int i = 3; i < name.length(); i++) {
                                builder.append('*');
                            }
                            String newName = userid.substring(3, userid.indexOf(64));
                            email = userid.replace(newName, builder.toString());
                        } else {
                            for (int i2 = 0; i2 < name.length(); i2++) {
                                builder.append('*');
                            }
                            email = userid.replace(name, builder.toString());
                        }
                        FindPassWordActivity.this.sendButton.setText(FindPassWordActivity.this.getString(R.string.has_sent) + " : " + email);
                    }
                    FindPassWordActivity.this.sendButton.setClickable(false);
                    // The Handler posts back to the thread that created it and resets the button's
                    // prompt after 3000 ms, whichever result text was shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FindPassWordActivity.this.sendButton.setText(FindPassWordActivity.this.getString(R.string.send_password_to_email));
                        }
                    }, 3000L);
                    FindPassWordActivity.this.sendButton.setClickable(true);
                }

                @Override
                public void onFailure(Object obj) {
                    super.onFailure(obj);
                    String msg = (String) obj;
                    FindPassWordActivity.this.showToast(msg);
                }
            }, context);
        }
    }
}
