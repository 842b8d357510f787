/*
 * Lets a user ask for their password to be sent by email: the name field is prefilled from the
 * intent's username extra, and the send button passes the entered name to UserHelper.findPassWord,
 * showing the returned email or the error text.
 */
package com.dorbenix.eye.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.utils.UserHelper;

/**
 *
 * @ClassName: FindPassWordActivity
 * @Description: Find password by email
 */
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etFindUserName;
    private Button btSendtoEmail;
    private String username;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word);
        initAppTitle(getString(R.string.login), 1);
        initView();
    }

    private void initView() {
        etFindUserName = (EditText) findViewById(R.id.et_find_username);
        // onClick handles only the send button, so taps on this field do nothing extra.
        etFindUserName.setOnClickListener(this);

        btSendtoEmail = (Button) findViewById(R.id.bt_send_to_email);
        btSendtoEmail.setClickable(true);
        btSendtoEmail.setOnClickListener(this);

        String name = getIntent().getStringExtra("username");
        etFindUserName.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_to_email:
                findPassWord();
                break;
        }
    }

    /**
     * An empty name stops with a prompt; on success the result is the email address, shown on the
     * button, which stays disabled for 3 seconds before its label and click are restored; on
     * failure the result is error text shown as a toast.
     */
    private void findPassWord() {
        username = getText(etFindUserName);
        if (isEmpty(username)) {
            toast(getString(R.string.input_username));
        } else {
            UserHelper.getInstance().findPassWord(username, new LoadListenerImpl(this) {

                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    String email = (String) result;
                    btSendtoEmail.setText(getString(R.string.has_sent) + " : " + email);
                    btSendtoEmail.setClickable(false);
                    // Runs the restore on the thread that created this Handler, 3000 ms later.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btSendtoEmail.setText(getString(R.string.send_password_to_email));
                            btSendtoEmail.setClickable(true);
                        }
                    }, 3000);
                }

                @Override
                public void onFail(Object result) {
                    super.onFail(result);

                    String error = (String) result;
                    toast(error);
                }

            }, this);
        }
    }
}
