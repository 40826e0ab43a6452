/*
 * Lets a user ask for a password reset by email, and first signs out any stored user whose id is
 * not "0". onCreate binds the views, then wires the reset button, the cancel link and validation
 * when the email field loses focus. resetPassword checks the address, disables the button, shows
 * the progressDialog field and calls postResetPassword. postResetPassword sends the Base64-encoded
 * email, the network country and a device tag, then decodes the Base64 reply. The reply is routed
 * to the success, invalid or failed dialog, and each of these dialogs re-enables the button.
 */
package com.vallazo.android.lac.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.CustomHttpClient;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity {
	private static final String TAG = "ResetPasswordActivity";
	private static final int REQUEST_SIGNUP = 0;
	/**
	 * Passed to setPageName in both onCreate and onResume, so the page name is set again each time
	 * the screen comes back to the foreground.
	 */
	private static final String page = "resetpassword";
	/**
	 * Created anew for each submitted attempt in resetPassword; every response path in
	 * postResetPassword dismisses it, so it must not be used before the first attempt.
	 */
	ProgressDialog progressDialog = null;

	@BindView(R.id.input_email)     EditText _emailText;
	@BindView(R.id.btn_reset)		Button _resetButton;
	@BindView(R.id.link_cancel) TextView _cancelLink;
	@BindView(R.id.toolbar)
	Toolbar _toolbar;
	@BindView(R.id.navigation)
	BottomNavigationView _bottomToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		ButterKnife.bind(this);

		setupToolbar(_toolbar, true, null);
		setupToolbar(_bottomToolbar);

		setPageName(page);

		_resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});

		_cancelLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		_emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					validateEmail();
				}
			}
		});

		User user = KatapyChannelApplication.getInstance(this).getUser();
		// A stored user with id "0" is left alone; any other stored user is signed out on the
		// server as soon as this screen opens.
		if ((user != null) && (!user.getId().equals("0"))) {
			postSignout(user);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		setPageName(page);
	}

	@Override
	public void onBackPressed() {
		// Back goes to ChannelActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities
		// above an existing ChannelActivity in the task, instead of simply returning to the
		// previous screen.
		Intent intent = new Intent(this,ChannelActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void resetPassword() {
		Log.d(TAG, "resetPassword");

		// On a failed check no request is made and no progress dialog is created; the field
		// already shows its error from validateEmail.
		if (!validate()) {
			Log.d(TAG, "resetPassword, validate = false");
			_resetButton.setEnabled(true);
			return;
		}

		// Kept disabled while the request runs so a second tap cannot start a parallel reset; the
		// no-network path and all three result dialogs enable it again.
		_resetButton.setEnabled(false);

		progressDialog = new ProgressDialog(ResetPasswordActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		String email = _emailText.getText().toString();

		postResetPassword(email);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_SIGNUP (0) together with RESULT_OK leads to ChannelActivity; every other
		// result is ignored.
		if (requestCode == REQUEST_SIGNUP && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ChannelActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The dialog's CLOSE button opens SigninActivity on top of this screen without finishing it.
	 */
	public void onResetSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
				builder.setMessage("Your password has been reset. Please check your emails for more details.").setTitle("Reset Successful.");

				builder.setPositiveButton("CLOSE",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Log.i(TAG, "onResetSuccess");
								dialog.dismiss();
								Intent intent = new Intent(getApplicationContext(),SigninActivity.class);
								startActivity(intent);
							}

						});

				AlertDialog dialog = builder.create();
				dialog.show();

				_resetButton.setEnabled(true);
			}
		});
	}

	/**
	 * Shown when the decoded server reply is exactly "invalid".
	 */
	public void onResetInvalid() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
				builder.setMessage("We were unable to find an account with this email address.").setTitle("Reset Failed.");

				builder.setPositiveButton("CLOSE",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Log.i(TAG, "onLoginInvalid");
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();

				_resetButton.setEnabled(true);
			}
		});
	}

	/**
	 * Shown for a decoded "error", for a reply that is not Base64, and when the request itself
	 * fails.
	 */
	public void onResetFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
				builder.setMessage("We were unable to reset your password at this time. Please try again later.").setTitle("Not Found.");

				builder.setPositiveButton("CLOSE",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Log.i(TAG, "onLoginFailed");
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();

				_resetButton.setEnabled(true);
			}
		});
	}

	/**
	 * Validity currently depends only on the email check.
	 */
	public boolean validate() {
		boolean validate = true;

		if (!validateEmail()) {
			validate = false;
		}

		return validate;
	}

	public boolean validateEmail() {
		boolean validate = true;

		String email = _emailText.getText().toString();

		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError("please enter a valid email address");
			validate = false;
		} else {
			_emailText.setError(null);
		}

		return validate;
	}

	private void postResetPassword(String email) {
		KatapyChannelApplication application = KatapyChannelApplication.getInstance(this);

		// With no network, nothing is sent; on the UI thread the dialog shown by resetPassword is
		// dismissed and the button is re-enabled.
		if (!application.isNetworkAvailable()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					_resetButton.setEnabled(true);
					Toast.makeText(getBaseContext(), "Network Unavailable. Please make sure you are connected to a network and authorized to use data...", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// Base64.DEFAULT adds line breaks, including one at the end, so the server receives
			// the encoded email with a trailing newline.
			String encodedEmail = Base64.encodeToString(email.getBytes(), Base64.DEFAULT);

			// LinkedHashMap keeps the parameters in the order email, country, device.
			Map<String, String> params = new LinkedHashMap<>();
			params.put("email", encodedEmail);
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			// Country is the upper-cased ISO code of the current network.
			params.put("country", telephonyManager.getNetworkCountryIso().toUpperCase(Locale.ROOT));
			params.put("device", "ANDRO");

			// Every visible step in the callbacks below is posted through runOnUiThread before it
			// touches views or dialogs.
			VideoAPIManager.loadStringData("/android/bin/reset_password.php", params, new VideoAPIManager.StringLoaderListener() {
				@Override
				public void onSuccess(String response) {
					Log.i(TAG, "postResetPassword onSuccess");

					// Html.fromHtml strips markup and entities from the reply before the Base64
					// token is decoded as UTF-8. A reply that is not Base64 counts as "error".
					String result;
					try {
						result = new String(Base64.decode(Html.fromHtml(response).toString(), Base64.DEFAULT), StandardCharsets.UTF_8);
					} catch (IllegalArgumentException e) {
						result = "error";
					}

					// Only the exact decoded texts "error" and "invalid" count as non-success; any
					// other decoded text, such as "ok", leads to onResetSuccess.
					if (result.equals("error")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onResetFailed();
								progressDialog.dismiss();
							}
						});
					} else if (result.equals("invalid")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onResetInvalid();
								progressDialog.dismiss();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onResetSuccess();
							}
						});
						progressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(Error error) {
					Log.e(TAG, "postPasswordReset onFailure");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ResetPasswordActivity.this, "Reset unsuccessful.", Toast.LENGTH_SHORT).show();
						}
					});

					onResetFailed();
					progressDialog.dismiss();
				}
			}, this);
		}
	}

	/**
	 * Sends the stored user as Base64-encoded JSON. On success it clears the HTTP client's cookies
	 * and unloads the application preferences; on failure it only logs, so the reset form stays
	 * usable either way.
	 */
	private void postSignout(User user) {
		KatapyChannelApplication application = KatapyChannelApplication.getInstance(this);

		if (!application.isNetworkAvailable()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), "Network Unavailable. Please make sure you are connected to a network and authorized to use data...", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// User.toJSON produces the text whose bytes are encoded, with line breaks as described
			// for the email.
			String encodedUser = Base64.encodeToString(User.toJSON(user).getBytes(), Base64.DEFAULT);

			Map<String, String> params = new LinkedHashMap<>();
			params.put("user", encodedUser);

			VideoAPIManager.loadStringData("/android/bin/signout.php", params, new VideoAPIManager.StringLoaderListener() {
				@Override
				public void onSuccess(String response) {
					Log.i(TAG, "postSignout onSuccess " + response);

					CustomHttpClient.getInstance(getApplicationContext());
					CustomHttpClient.clearCookies();
					KatapyChannelApplication.getInstance(getApplicationContext()).unloadPrefs();
				}

				@Override
				public void onFailure(Error error) {
					Log.e(TAG, "postSignout onFailure");
				}
			}, this);
		}
	}
}
