/*
 * Signs a user in with an email and password and, on opening, signs out any stored user. signin
 * checks both fields, disables the button, shows a progress dialog and calls postSignin, which
 * sends Base64-encoded credentials through VideoAPIManager. The reply is Base64-decoded: user JSON
 * is stored in the application and leads to onSigninSuccess, while "invalid", "error", unparsable
 * JSON or a request failure leads to onSigninFailed on the UI thread. postSignout tells the
 * server, and only after its success answer clears the cookies and the stored prefs.
 */
package com.vallazo.android.lac.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.CustomHttpClient;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. Opening it signs out any stored user (the menus' "sign out" entries only open
 * it); a successful sign-in stores the user and returns to the splash, which loads the rows and
 * the session for that user.
 */
public class SigninActivity extends BaseActivity {
	/**
	 * page is passed to setPageName both in onCreate and in every onResume.
	 */
	public static final String TAG = "SigninActivity", page = "signin";
	/**
	 * Created by each signin call and dismissed by the success path, by onSigninFailed or by the
	 * no-network branch of postSignin; null before the first attempt.
	 */
	ProgressDialog progressDialog = null;

	@BindView(R.id.input_email)     EditText _emailText;
	@BindView(R.id.input_password)  EditText _passwordText;
	@BindView(R.id.btn_signin)      Button _signinButton;
	@BindView(R.id.link_signup)     TextView _signupLink;
	@BindView(R.id.link_pricing)    TextView _pricingLink;
	@BindView(R.id.link_forgot)     TextView _forgotLink;
	@BindView(R.id.toolbar)
	Toolbar _toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		ButterKnife.bind(this);

		// No bottom navigation: the splash may open this screen before the app config, which
		// the navigation reads, has arrived.
		setupToolbar(_toolbar, true, null);

		setPageName(page);

		_signinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signin();
			}
		});
		_signupLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SignupActivity.class));
			}
		});
		_pricingLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), PricingActivity.class));
			}
		});
		_forgotLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ResetPasswordActivity.class));
			}
		});

		// The sign-up screen sends the email of a picked account that already has one.
		String email = getIntent().getStringExtra(Intent.EXTRA_EMAIL);
		if (email != null) {
			_emailText.setText(email);
		}

		User user = KatapyChannelApplication.getInstance(this).getUser();
		// A stored user whose id is "0" is left alone; any other stored user gets the sign-out
		// request.
		if ((user != null) && (!"0".equals(user.getId()))) {
			postSignout(user);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		// Set again on every resume, not only in onCreate, so the name is restored whenever this
		// screen comes back to the front.
		setPageName(page);
	}

	public void signin() {
		Log.d(TAG, "signin");

		// validate sets the field errors itself; nothing is sent and the button stays enabled when
		// either field fails.
		if (!validate()) {
			return;
		}

		// Enabled again by onSigninFailed, which stops duplicate submissions.
		_signinButton.setEnabled(false);

		progressDialog = new ProgressDialog(SigninActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Signing In...");
		progressDialog.show();

		postSignin(_emailText.getText().toString(), _passwordText.getText().toString());
	}

	/**
	 * Back to the splash, which loads config, rows and session for the signed-in user.
	 */
	public void onSigninSuccess() {
		Log.i(TAG, "onSigninSuccess");
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already on the back stack, the activities above it are cleared;
		// finish then removes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * invalid: the email or the password is wrong; otherwise the server could not sign in.
	 */
	public void onSigninFailed(boolean invalid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SigninActivity.this);
		if (invalid) {
			builder.setMessage("The email or password you entered is incorrect.").setTitle("Sign In Failed.");
		} else {
			builder.setMessage("We were unable to sign you in at this time. Please try again later.").setTitle("Sign In Failed.");
		}
		builder.setPositiveButton("CLOSE",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i(TAG, "onSigninFailed close");
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		// Both failure kinds re-enable the button and dismiss the progress dialog, so the user can
		// submit again.
		_signinButton.setEnabled(true);
		if (progressDialog != null) progressDialog.dismiss();
	}

	/**
	 * Checks every field, so each shows its own error.
	 */
	public boolean validate() {
		// Both checks run before they are combined, because validateEmail() && validatePassword()
		// would skip the password check, and its error, whenever the email fails.
		boolean validEmail = validateEmail();
		boolean validPassword = validatePassword();
		return validEmail && validPassword;
	}

	public boolean validateEmail() {
		String email = _emailText.getText().toString();
		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError("please enter a valid email address");
			return false;
		}
		_emailText.setError(null);
		return true;
	}

	public boolean validatePassword() {
		String password = _passwordText.getText().toString();
		// Same bounds as the sign-up form: 6 to 32 characters.
		if (password.isEmpty() || password.length() < 6 || password.length() > 32) {
			_passwordText.setError("please enter between 6 and 32 alphanumeric characters");
			return false;
		}
		_passwordText.setError(null);
		return true;
	}

	private void postSignin(String email, String password) {
		// With no network the request is not sent; the button and dialog that signin set up are
		// undone here instead of in onSigninFailed.
		if (!KatapyChannelApplication.getInstance(this).isNetworkAvailable()) {
			Toast.makeText(getBaseContext(), "Network Unavailable. Please make sure you are connected to a network and authorized to use data...", Toast.LENGTH_LONG).show();
			_signinButton.setEnabled(true);
			progressDialog.dismiss();
			return;
		}

		Map<String, String> params = new LinkedHashMap<>();
		// Base64.DEFAULT appends a line break to each encoded value.
		params.put("email", Base64.encodeToString(email.getBytes(), Base64.DEFAULT));
		params.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
		params.put("device", "ANDRO");

		VideoAPIManager.loadStringData(VideoAPIManager.CMD_SIGNIN, params, new VideoAPIManager.StringLoaderListener() {
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "postSignin onSuccess");

				// Html.fromHtml turns any HTML entities in the body back into characters before
				// the Base64 decode, and the decoded bytes are read as UTF-8.
				byte[] data = Base64.decode(Html.fromHtml(response).toString(), Base64.DEFAULT);
				final String result = new String(data, StandardCharsets.UTF_8);

				User user = null;
				// The plain answers "error" and "invalid" are failures; anything else is parsed as
				// user JSON, and a JSONException leaves user null.
				if (!result.equals("error") && !result.equals("invalid")) {
					try {
						user = User.fromJSON(new JSONObject(result));
					} catch (JSONException e) {
						Log.e(TAG, "postSignin, not a user: " + e.getMessage());
					}
				}
				// For example "invalid" shows the wrong email or password message, while "error"
				// or text that is not JSON shows the try-again-later message.
				if (user == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onSigninFailed(result.equals("invalid"));
						}
					});
					return;
				}

				// The user is stored before switching to the UI thread, so it is already set when
				// onSigninSuccess starts MainActivity.
				KatapyChannelApplication.getInstance(getApplicationContext()).setUser(user);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The button is not re-enabled here because onSigninSuccess finishes this
						// screen.
						progressDialog.dismiss();
						onSigninSuccess();
					}
				});
			}

			@Override
			public void onFailure(Error error) {
				Log.e(TAG, "postSignin onFailure");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed request always shows the try-again-later message, never the
						// wrong-credentials one.
						onSigninFailed(false);
					}
				});
			}
		}, this);
	}

	/**
	 * Sends the user as Base64-encoded JSON, then clears the cookies and the stored user.
	 */
	private void postSignout(User user) {
		// Without a network nothing is sent or cleared, so the stored user and cookies stay.
		if (!KatapyChannelApplication.getInstance(this).isNetworkAvailable()) {
			return;
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("user", Base64.encodeToString(User.toJSON(user).getBytes(), Base64.DEFAULT));

		VideoAPIManager.loadStringData(VideoAPIManager.CMD_SIGNOUT, params, new VideoAPIManager.StringLoaderListener() {
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "postSignout onSuccess " + response);

				// Called for its effect: with a context it creates the cookie store on the first
				// call, and clearCookies does nothing while that store is null.
				CustomHttpClient.getInstance(getApplicationContext());
				CustomHttpClient.clearCookies();
				KatapyChannelApplication.getInstance(getApplicationContext()).unloadPrefs();
			}

			@Override
			public void onFailure(Error error) {
				// On failure nothing is cleared; the stored user remains until a later sign-out
				// succeeds.
				Log.e(TAG, "postSignout onFailure");
			}
		}, this);
	}
}
