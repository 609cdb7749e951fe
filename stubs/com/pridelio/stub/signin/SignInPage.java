/*
 * Stand-in for the sign-in pages of Facebook login and Google sign-in (stubs/com/facebook,
 * stubs/com/google/android/gms): sign-in services are not rebuilt here. One small activity for both
 * providers: a title naming the provider, one e-mail field, OK and Cancel.
 *
 * The providers' accounts are accounts.json beside this class (provider → e-mail → the account's
 * key). OK with a known e-mail returns the key as the token (RESULT_OK, extra TOKEN) and keeps that
 * e-mail as the provider's session, which the next page shows; an unknown e-mail returns the
 * provider's error (RESULT_OK, extra ERROR). Cancel or back returns RESULT_CANCELED. Signing out
 * ends the session quietly. Permissions, scopes and client ids are taken and not checked.
 */
package com.pridelio.stub.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class SignInPage extends Activity {

    public static final String FACEBOOK = "Facebook";
    public static final String GOOGLE = "Google";
    public static final String TOKEN = "token";
    public static final String ERROR = "error";
    private static final String PROVIDER = "provider";

    /** provider → the e-mail signed in there. */
    private static final Map<String, String> sSessions = new HashMap<>();

    public static Intent intent(Context context, String provider) {
        return new Intent(context, SignInPage.class).putExtra(PROVIDER, provider);
    }

    public static void signOut(String provider) {
        sSessions.remove(provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String provider = getIntent().getStringExtra(PROVIDER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(provider);
        title.setTextSize(24);
        page.addView(title);

        EditText email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setText(sSessions.get(provider));
        page.addView(email);

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> answer(provider, email.getText().toString().trim()));
        page.addView(ok);

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        page.addView(cancel);
        setContentView(page);
    }

    private void answer(String provider, String email) {
        String key = accounts(provider).optString(email, null);
        Intent data = new Intent();
        if (key != null) {
            sSessions.put(provider, email);
            data.putExtra(TOKEN, key);
        } else {
            data.putExtra(ERROR, "No " + provider + " account has the e-mail " + email + ".");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static JSONObject accounts(String provider) {
        try (InputStream in = SignInPage.class.getResourceAsStream("accounts.json")) {
            String text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new JSONObject(text).getJSONObject(provider);
        } catch (Exception e) {
            throw new IllegalStateException("accounts.json beside SignInPage cannot be read", e);
        }
    }
}
