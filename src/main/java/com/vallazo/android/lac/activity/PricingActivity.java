/*
 * Subscription offer screen that shows monthly and yearly plans and starts a purchase through
 * BillingManager. onCreate binds the views, then builds the BillingManager with a listener: its
 * SKU callback writes prices onto the buttons, and its purchase callback stores and acknowledges
 * the first purchase. After that, a logged-in user has the purchase registered with
 * VideoAPIManager, and any other user is sent to SignupActivity. The registration reply is
 * Base64-encoded JSON, which replaces the stored user before home() runs. onDestroy releases the
 * billing manager that onCreate created.
 */
package com.vallazo.android.lac.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.services.BillingManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingActivity extends BaseActivity {
    public static final String TAG = "PricingActivity";
    public static final String page = "pricing";
    /**
     * Assigned in onCreate. onSignupSuccess and onSignupFailed dismiss it, so they rely on
     * onCreate having run first.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Created in onCreate and released in onDestroy. The plan buttons reach it through
     * getBillingManager and null-check it first.
     */
    public BillingManager billingManager = null;

    @BindView(R.id.toolbar) public Toolbar _toolbar;

    @BindView(R.id.btn_monthly) public Button _monthlyButton;
    @BindView(R.id.btn_yearly) public Button _yearlyButton;
    @BindView(R.id.link_signin) public TextView _signinLink;
    @BindView(R.id.link_skip) public TextView _skipLink;
    @BindView(R.id.offer1_title) public TextView _offer1Label;
    @BindView(R.id.offer2_title) public TextView _offer2Label;
    @BindView(R.id.link_info) public TextView _termsLinks;

    public PricingActivity() {
        Log.d(TAG, "constructor");
    }

    @Override
    public void onBackPressed() {
        // Back leads to ChannelActivity rather than to the previous screen.
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing ChannelActivity in the
        // task, so that instance comes to the front instead of a second copy piling on top.
        Intent newIntent = new Intent(this, ChannelActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    /**
     * ACTIVATE NOW opens the user's account URL in WebviewActivity and closes this screen.
     * getUser() must return a user by then, or the click throws.
     */
    public void onSignupSuccess() {
        Log.i(TAG, "onSignupSuccess");
        String appName = getApplicationContext().getString(R.string.app_name);
        String dialogTitle = "Welcome to " + appName;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Thank you for subscribing to our service. You will receive a confirmation email shortly. Select ACTIVATE NOW to activate your free trial account.").setTitle(dialogTitle);
        builder.setPositiveButton("ACTIVATE NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "onSignupSuccess myaccount");
                Intent newIntent = new Intent(PricingActivity.this, WebviewActivity.class);
                newIntent.putExtra("page", KatapyChannelApplication.getInstance(getApplicationContext()).getUser().getUrl());
                newIntent.putExtra("external_load", true);
                startActivity(newIntent);
                finish();
                // finish() only marks the activity for closing, so home() still runs on this
                // instance afterwards.
                home();
            }
        });
        builder.create().show();
        // The result dialog is shown first and the spinner is dismissed after it, so the screen
        // does not flash empty between the two.
        progressDialog.dismiss();
    }

    public void onSignupFailed(Boolean emailWasTaken) {
        Log.i(TAG, "onSignupFailed");
        // emailWasTaken is a boxed Boolean and is unboxed here, so passing null throws a
        // NullPointerException.
        String dialogText = (emailWasTaken) ?
            "We were unable to process the request. An account with this email already exists." :
            "Unfortunately we are not able to process your request at this time. Please try again later.";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogText).setTitle("Unable to process");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "onSignupFailed close");
            }
        });
        builder.create().show();
        progressDialog.dismiss();
    }

    /**
     * Unlike the two signup callbacks, this leaves the progress dialog untouched.
     */
    public void onValidationFailed() {
        Log.i(TAG, "onValidationFailed");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please check the errors above the input fields and try again.").setTitle("Validation Error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "onSignupFailed close");
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);

        ButterKnife.bind(this);
        setupToolbar(_toolbar, true, null);
        setPageName(page);

        // The listener callbacks may arrive off the main thread. That is why the UI work below is
        // posted with runOnUiThread.
        billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onAcknowledgePurchaseFinished(BillingResult result) {
                Log.i(TAG, "onCreate, onAcknowledgePurchaseFinished, result = " + result.getResponseCode());
            }

            @Override
            public void onBillingClientSetupFinished(int responseCode) {
                Log.i(TAG, "onCreate, onBillingClientSetupFinished, responseCode = " + responseCode);
                // Only BILLING_UNAVAILABLE produces visible feedback, as a long toast. Every other
                // response code is just logged.
                if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    Log.i(TAG, "onCreate, onBillingClientSetupFinished, billing unavailable");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getBaseContext(),
                                    "Google Play Billing Unavailable.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Log.i(TAG, "onCreate, onPurchasesUpdated");
                // An empty list does nothing, and with several purchases only the first is
                // handled. The purchase is stored on the application object and acknowledged
                // before the branch, so both the registration path and the signup path find it
                // there.
                if (purchases.size() > 0) {
                    final Purchase purchase = purchases.get(0);
                    Log.i(TAG, "onCreate, onPurchasesUpdated, sku = " + purchase.getSku());
                    KatapyChannelApplication.getInstance(getApplicationContext()).setPurchase(purchase);
                    PricingActivity.this.billingManager.acknowledgePurchase(purchase.getPurchaseToken());
                    // A logged-in user goes straight to server registration, while a user without
                    // a session goes to SignupActivity, which also closes this screen.
                    if (KatapyChannelApplication.getInstance(getApplicationContext()).isLoggedIn()) {
                        registerPurchase();
                    } else {
                        PricingActivity.this.gotoRegisterScreen();
                    }
                }
            }

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
                Log.i(TAG, "onCreate, onSkuDetailsResponse");
                // A null list leaves the button texts as they were.
                if (skuDetails == null) return;
                for (SkuDetails skuDetail: skuDetails) {
                    // Subscription periods are ISO 8601 durations, where "P1M" is one month and
                    // "P1Y" is one year; entries with any other period are ignored. For example, a
                    // monthly SKU priced "$4.99" makes the button read "$4.99 / Month".
                    if (skuDetail.getSubscriptionPeriod().equals("P1M")) {
                        _monthlyButton.setText(skuDetail.getPrice() + " / Month");
                    } else if (skuDetail.getSubscriptionPeriod().equals("P1Y")) {
                        _yearlyButton.setText(skuDetail.getPrice() + " / Year");
                    }
                }
            }
        });
        // The offer texts come from the app config as HTML, and Html.fromHtml turns their tags
        // into styled text for the two labels.
        _offer1Label.setText(Html.fromHtml(KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getOffer1()));
        _offer2Label.setText(Html.fromHtml(KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getOffer2()));

        // Built once per activity as an indeterminate spinner, and reused by the signup result
        // callbacks that dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Creating Subscription...");
        _monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is fetched through the static accessor and null-checked before the
                // purchase flow starts. Each button passes its own fixed product id.
                if (PricingActivity.getBillingManager(PricingActivity.this) != null) {
                    PricingActivity.getBillingManager(PricingActivity.this).initiatePurchaseFlow("com.maz.core.587.sub4");
                }
            }
        });
        _yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PricingActivity.getBillingManager(PricingActivity.this) != null) {
                    PricingActivity.getBillingManager(PricingActivity.this).initiatePurchaseFlow("com.maz.core.587.sub52");
                }
            }
        });
        _signinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in opens on top without finishing this activity, so Back from it comes back
                // to pricing.
                Intent newIntent = new Intent(getApplicationContext(), SigninActivity.class);
                startActivity(newIntent);
            }
        });
        _skipLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, skip starts ChannelActivity without clear-top flags and
                // without finishing this screen.
                Intent newIntent = new Intent(getApplicationContext(), ChannelActivity.class);
                startActivity(newIntent);
            }
        });
        // LinkMovementMethod makes the link spans in the terms text respond to taps; without it
        // they would render but not open.
        _termsLinks.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Releases the billing connection that onCreate created.
        billingManager.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        // The page name is applied again on every return to the foreground, not only at creation.
        setPageName(page);

    }

    /**
     * Returns the field as it is, so the result is null before onCreate has run.
     */
    public static BillingManager getBillingManager(PricingActivity activity) {
        return activity.billingManager;
    }

    public void gotoRegisterScreen() {
        Log.i(TAG, "gotoRegisterScreen");
        Intent newIntent = new Intent(this, SignupActivity.class);
        startActivity(newIntent);
        // Finishing here means Back from signup does not land on the pricing screen again.
        finish();
    }

    public void registerPurchase() {
        Log.i(TAG, "registerPurchase");
        // Without a network, the user sees a toast and nothing is sent. The purchase then stays
        // only on the application object.
        if (!KatapyChannelApplication.getInstance(this).isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getBaseContext(),
                            "Network Unavailable. Please make sure you are connected to a network and authorized to use data...",
                            Toast.LENGTH_LONG);
                    toast.show();

                }
            });
            return;
        }
        VideoAPIManager.registerPurchase(new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "registerPurchase onSuccess");
                // The reply first goes through Html.fromHtml, which strips markup and decodes
                // entities, then it is Base64-decoded and read as UTF-8. The result is either the
                // text "error" or a JSON user object.
                final byte[] data = Base64.decode(Html.fromHtml(content).toString(), Base64.DEFAULT);
                final String text = new String(data, StandardCharsets.UTF_8);
                // An "error" reply leaves the stored user unchanged and does not navigate away.
                if (text.equals("error")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                else {
                    // If the JSON fails to parse, the exception is printed and the stored user
                    // stays as it was, but home() is still posted below.
                    try {
                        Log.d(TAG, "registerPurchase, user is " + text);
                        JSONObject json = new JSONObject(text);
                        User u = User.fromJSON(json);
                        KatapyChannelApplication.getInstance(getApplicationContext()).setUser(u);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // home() is posted to the UI thread, because the loader callback is
                            // not assumed to run there.
                            home();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "registerPurchase onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, this);
    }
}
