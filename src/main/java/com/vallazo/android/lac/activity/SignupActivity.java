/*
 * Drives account registration for a user who already holds a purchase in the application. On
 * create it sends the user to the pricing screen when the application has no purchase, wires the
 * form and its focus validators, opens a Google account picker, and shows a welcome-back dialog
 * when the application reports an existing subscription. A picked account fills the email field
 * and starts a server lookup that forwards a known email to the sign-in screen. Submitting the
 * form runs the validators, then posts Base64-encoded credentials together with the purchase's
 * sku, token and order id, and the decoded reply selects the failure, duplicate or success dialog.
 * The shared progressDialog is shown before each request and dismissed from the request callbacks.
 */
package com.vallazo.android.lac.activity;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.AccountPicker;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity {
    /**
     * TAG labels the log lines, and page is passed to setPageName in both onCreate and onResume.
     */
    public static final String TAG = "SignupActivity", page = "signup";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_PURCHASE_TOKEN = "purchaseToken";

    /**
     * REQUEST_CODE_EMAIL is the request code given to the account picker, and onActivityResult
     * matches against it.
     */
    public static final int REQUEST_SIGNUP = 0, REQUEST_CODE_EMAIL = 1;

    @BindView(R.id.input_email)         public EditText _emailText;
    @BindView(R.id.input_password)      public EditText _passwordText;
    @BindView(R.id.input_reEnterPassword) public EditText _reEnterPasswordText;
    @BindView(R.id.check_terms)         public CheckBox _termsCheck;
    @BindView(R.id.btn_signup)          public Button _signupButton;
    @BindView(R.id.link_login)          public TextView _loginLink;
    @BindView(R.id.offer1_title)        public TextView _offer1Label;
    @BindView(R.id.offer2_title)        public TextView _offer2Label;
    @BindView(R.id.toolbar)             public Toolbar _toolbar;

    /**
     * Stays null until onCreate builds it, so every show or dismiss call relies on onCreate having
     * run first.
     */
    public ProgressDialog progressDialog;
    /**
     * Lets the anonymous network callbacks reach the dialog that belongs to the owning activity.
     */
    public static ProgressDialog getProgressDialog(SignupActivity activity) { return activity.progressDialog; }

    public SignupActivity() {
        progressDialog = null;
        Log.d(TAG,"constructor");
    }

    /**
     * CONTINUE only closes the dialog and leaves the user on the form, while SIGN IN opens sign-in
     * and finishes this screen, so back does not return here.
     */
    private void displayWelcomeBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Register now for multi-device access and use your subscription on any device.")
                .setTitle("Welcome Back");
        builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton("SIGN IN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG,"displayWelcomeBack, sign in clicked");
                Intent intent = new Intent(SignupActivity.this, SigninActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When the device is offline the spinner is dismissed on the UI thread and a toast is shown,
     * and no request is sent.
     */
    private void postFindByEmail(String email) {
        if (!KatapyChannelApplication.getInstance(this).isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    getProgressDialog(SignupActivity.this).dismiss();
                    Toast.makeText(getBaseContext(),
                            "Network Unavailable. Please make sure you are connected to a network and authorized to use data...",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Base64-encode the params for loading the data
            String eml = Base64.encodeToString((new String(email)).getBytes(), Base64.DEFAULT);
            // A LinkedHashMap keeps the parameters in the order they were put.
            Map<String, String> postParam = new LinkedHashMap<String, String>();
            postParam.put("email", eml);
            postParam.put("device", "ANDRO");

            VideoAPIManager.loadStringData("/android/bin/find_byemail.php", postParam, new VideoAPIManager.StringLoaderListener() {

                @Override
                public void onFailure(Error error) {
                    // It will get here only if some error occurred while loading the data
                    Log.e(TAG, "postFindByEmail, onFailure");
                    getProgressDialog(SignupActivity.this).dismiss();
                }

                @Override
                public void onSuccess(String data) {
                    Log.i(TAG, "postFindByEmail, onSuccess");
                    // The reply is HTML-unescaped, Base64-decoded and read as UTF-8; exactly
                    // "error" leaves the user on the form, and any other text opens sign-in.
                    byte[] plainData = android.util.Base64.decode(Html.fromHtml(data).toString(), android.util.Base64.DEFAULT);
                    String plainStr = new String(plainData, StandardCharsets.UTF_8);
                    getProgressDialog(SignupActivity.this).dismiss();
                    if (plainStr.equals("error")) {
                        return;
                    } else {

                        // Send to the sign-in screen with the email filled in
                        runOnUiThread( new Runnable() {
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), SigninActivity.class);
                                // The sign-in screen receives the plain address, not the Base64
                                // form that was posted.
                                intent.putExtra(Intent.EXTRA_EMAIL, email);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }, this);
        }
    }

    /**
     * Offline, the button is re-enabled and the spinner dismissed so the user can retry; without a
     * stored purchase the method only logs and returns.
     */
    private void postSubscribe(String name, final String email, String password) {
        if (!KatapyChannelApplication.getInstance(this).isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    getProgressDialog(SignupActivity.this).dismiss();
                    _signupButton.setEnabled(true);
                    Toast.makeText(getBaseContext(),
                            "Network Unavailable. Please make sure you are connected to a network and authorized to use data...",
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        Purchase purchase = KatapyChannelApplication.getInstance(getApplicationContext()).getPurchase();
        if (purchase == null) {
            Log.e(TAG,"postSubscribe, purchase is null");
            return;
        }

        // Base64-encode the params
        String nm = Base64.encodeToString((new String(name)).getBytes(), Base64.DEFAULT);
        String eml = Base64.encodeToString((new String(email)).getBytes(), Base64.DEFAULT);
        String pwd = Base64.encodeToString((new String(password)).getBytes(), Base64.DEFAULT);
        String sku = Base64.encodeToString((new String(purchase.getSku())).getBytes(), Base64.DEFAULT);
        String ptok = Base64.encodeToString((new String(purchase.getPurchaseToken())).getBytes(), Base64.DEFAULT);
        String oid = Base64.encodeToString((new String(purchase.getOrderId())).getBytes(), Base64.DEFAULT);
        Map<String, String> postParam = new LinkedHashMap<String, String>();
        postParam.put("name", nm);
        postParam.put("email", eml);
        postParam.put("password", pwd);
        postParam.put("sku", sku);
        // The purchase token is sent under the key transactionId.
        postParam.put("transactionId", ptok);
        postParam.put("orderId", oid);
        postParam.put("device", "ANDRO");

        VideoAPIManager.loadStringData("/android/bin/subscribe.php", postParam, new VideoAPIManager.StringLoaderListener() {

            @Override
            public void onFailure(Error error) {
                // It will get here only if some error occurred while loading the data
                Log.e(TAG, "postSubscribe, onFailure");
                runOnUiThread( new Runnable() {
                    public void run() {
                        // The toast shows the error's message when there is one, otherwise a
                        // generic failure text.
                        Toast.makeText(SignupActivity.this, error != null ? error.getMessage() : "Signup failed.", Toast.LENGTH_SHORT).show();
                    }
                });
                // Passing false selects the generic failure dialog, which also re-enables the
                // signup button.
                onSignupFailed(false);
                getProgressDialog(SignupActivity.this).dismiss();
            }

            @Override
            public void onSuccess(String data) {
                Log.i(TAG, "postSubscribe, onSuccess");
                // The reply is decoded the same way as the lookup reply: "error" leads to the
                // generic failure dialog, "duplicate" to the email-exists dialog, and any other
                // text is parsed as a user JSON object.
                byte[] plainData = android.util.Base64.decode(Html.fromHtml(data).toString(), android.util.Base64.DEFAULT);
                String plainStr = new String(plainData, StandardCharsets.UTF_8);
                if (plainStr.equals("error")) {
                    runOnUiThread( new Runnable() {
                        public void run() {
                            onSignupFailed(false);
                        }
                    });
                    getProgressDialog(SignupActivity.this).dismiss();
                    return;
                } else if (plainStr.equals("duplicate")) {
                    runOnUiThread( new Runnable() {
                        public void run() {
                            onSignupFailed(true);
                        }
                    });
                    getProgressDialog(SignupActivity.this).dismiss();
                    return;
                } else {
                    try {
                        Log.d(TAG,"postSubscribe, user is " + plainStr);
                        // On a JSONException the trace is printed and the method still reaches the
                        // success dialog, leaving the stored user as it was.
                        JSONObject jsonObject = new JSONObject(plainStr);
                        User user = User.fromJSON(jsonObject);
                        // The parsed user replaces the application's current user, where other
                        // screens can read it.
                        KatapyChannelApplication.getInstance(getApplicationContext()).setUser(user);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                runOnUiThread( new Runnable() {
                    public void run() {
                        onSignupSuccess();
                    }
                });
                getProgressDialog(SignupActivity.this).dismiss();
            }
        }, this);
    }

    /**
     * Clears both password fields and focuses the first, keeping the email; because onResume calls
     * this too, the passwords are cleared each time the screen returns.
     */
    private void resetForm() {
        _passwordText.setText("");
        _reEnterPasswordText.setText("");
        _passwordText.requestFocus();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult");
        // Only a successful picker result is handled, so a cancelled picker leaves the form as it
        // was.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Log.i(TAG, "onActivityResult, account name = " + accountName);
            // The stored user is reused when one exists; otherwise a new one with id "0" is made
            // so that the picked email can be saved on it.
            User user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();
            if (user == null) {
                user = new User();
                user.setId("0");
            }
            user.setEmail(accountName);
            KatapyChannelApplication.getInstance(getApplicationContext()).setUser(user);
            _emailText.setText(accountName);

            // The spinner started here is dismissed by postFindByEmail's offline branch or by its
            // callbacks.
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            postFindByEmail(accountName);
        }
    }

    @Override
    public void onBackPressed() {
        // Return to the channel screen instead of the previous one
        Intent homeIntent = new Intent(this, ChannelActivity.class);
        // CLEAR_TOP removes any activities above an existing ChannelActivity in the task, so back
        // goes straight to the channel screen.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);
        setupToolbar(_toolbar, true, null);
        setPageName(page);

        // Without a purchase the user is sent to pricing and this screen is finished, because the
        // signup request needs the purchase's sku, token and order id.
        Purchase purchase = KatapyChannelApplication.getInstance(getApplicationContext()).getPurchase();
        if (purchase == null) {
            Intent intent = new Intent(getApplicationContext(), PricingActivity.class);
            startActivity(intent);
            finish();
        }

        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        _loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Signin activity
                Intent intent = new Intent(getApplicationContext(), SigninActivity.class);
                startActivity(intent);
            }
        });
        // LinkMovementMethod makes any links in the terms checkbox text clickable.
        _termsCheck.setMovementMethod(LinkMovementMethod.getInstance());
        // Built here, after the views are bound, because the signup and lookup paths show and
        // dismiss this one instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);

        // Init validation listeners
        _emailText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View view, boolean hasFocus){
                if (!hasFocus)
                    validateEmail();
            }
        });
        _passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View view, boolean hasFocus){
                if (!hasFocus)
                    validatePassword();
            }
        });
        _reEnterPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View view, boolean hasFocus){
                if (!hasFocus)
                    validateReenterPassword();
            }
        });

        // Init form
        _emailText.setText("");
        resetForm();

        // Let the user pick a Google account
        try {
            // The picker lists only accounts of type "com.google", and its choice comes back to
            // onActivityResult under REQUEST_CODE_EMAIL; if no picker activity exists the
            // exception is logged and the user types the email by hand.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{ "com.google" },
                    false, null, null, null, null);
            startActivityForResult(intent, REQUEST_CODE_EMAIL);
        } catch (ActivityNotFoundException ex) {
            Log.i(TAG,"onCreate, user account not found by google auth");
        }

        // Alert the user if it's a welcome back
        if (KatapyChannelApplication.getInstance(getApplicationContext()).hasExistingSubscription())
            displayWelcomeBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        setPageName(page);
        resetForm();
    }

    /**
     * A true flag switches the text to the email-exists message; the button is re-enabled and the
     * spinner dismissed so the user can submit again.
     */
    public void onSignupFailed(Boolean duplicate) {
        Log.i(TAG, "onSignupFailed");
        String txt = "Unfortunately we are not able to process your request at this time. Please try again later.";
        if (duplicate)
            txt = "We were unable to process the request. An account with this email already exists.";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(txt).setTitle("Unable to process");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "onSignupFailed close");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        _signupButton.setEnabled(true);
        progressDialog.dismiss();
    }

    /**
     * Continue opens the channel screen, finishes this one and then calls home().
     */
    public void onSignupSuccess() {
        Log.i(TAG,"onSignupSuccess");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Thank you for your registration.").setTitle("Success");
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "onSignupSuccess myaccount");
                Intent intent = new Intent(SignupActivity.this, ChannelActivity.class);
                startActivity(intent);
                finish();
                home();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        _signupButton.setEnabled(true);
        progressDialog.dismiss();
    }


    /**
     * No spinner is dismissed here because signup shows it only after validation has passed.
     */
    public void onValidationFailed() {
        Log.i(TAG, "onValidationFailed");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please check the errors above the input fields and try again.").setTitle("Validation Error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "onSignupFailed close");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        _signupButton.setEnabled(true);
    }

    /**
     * The button is disabled before the request so a second tap cannot post twice; the failure,
     * success or offline handlers enable it again. The name is always sent as an empty string.
     */
    public void signup() {
        Log.d(TAG, "Signup");
        if (!validate()) {
            onValidationFailed();
            return;
        }
        _signupButton.setEnabled(false);
        progressDialog.setMessage("Creating Account...");
        progressDialog.show();

        postSubscribe("", _emailText.getText().toString(), _passwordText.getText().toString());
    }


    /**
     * Checks run in order and stop at the first failure, so with a bad email the password fields
     * are not checked and keep whatever error they had.
     */
    public boolean validate() {
        if (!validateEmail()) return false;
        if (!validatePassword()) return false;
        if (!validateReenterPassword()) return false;
        if (!validateTerms()) return false;
        return true;
    }

    public boolean validateEmail() {
        boolean valid = true;
        String email = _emailText.getText().toString();
        // An empty string or any text not matching Android's EMAIL_ADDRESS pattern is rejected,
        // and a valid value clears the earlier error.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("please enter a valid email address");
            valid = false;
        } else
            _emailText.setError(null);
        return valid;
    }

    public boolean validatePassword() {
        boolean valid = true;
        String password = _passwordText.getText().toString();
        // Only the length is tested, 6 to 32 characters inclusive: "abc123" (6) passes and a 5 or
        // 33 character entry fails.
        if (password.isEmpty() || password.length() < 6 || password.length() > 32) {
            _passwordText.setError("please enter between 6 and 32 alphanumeric characters");
            valid = false;
        } else
            _passwordText.setError(null);

        return valid;
    }

    public boolean validateReenterPassword() {
        boolean valid = true;
        String password = _passwordText.getText().toString();
        String reEnterPassword = _reEnterPasswordText.getText().toString();
        // The same length bounds apply and the text must equal the first password; any failure
        // shows the single mismatch message.
        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 6 || reEnterPassword.length() > 32 || !reEnterPassword.equals(password)) {
            _reEnterPasswordText.setError("Passwords do not match!");
            valid = false;
        } else
            _reEnterPasswordText.setError(null);

        return valid;
    }

    public boolean validateTerms() {
        boolean valid = true;
        // The terms box must be ticked, and a ticked box clears the earlier error.
        if (!_termsCheck.isChecked()) {
            _termsCheck.setError("Please agree to the privacy policy and terms");
            valid = false;
        } else {
            _termsCheck.setError(null);
        }
        return valid;
    }
}
