package com.ralrelio.meditationmusic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The terms of use and privacy policy, which must be accepted once before remote config and ads
 * start. Accepting returns to the screen that asked, in its onActivityResult.
 */
public class TermsAndPolicyAcceptance extends Activity {
    public static final int REQUEST_CODE = 11223344;
    private static final String ACCEPTED_KEY = "termsAccepted";

    public static boolean isAccepted(Context context) {
        return context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(ACCEPTED_KEY, false);
    }

    /**
     * True when the terms were accepted before. Otherwise the acceptance screen is started for
     * the caller's result and false is returned.
     */
    public static boolean CheckTermsAccepted(Activity activity) {
        if (isAccepted(activity)) return true;
        activity.startActivityForResult(new android.content.Intent(activity, TermsAndPolicyAcceptance.class), REQUEST_CODE);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_acceptance);
        findViewById(R.id.terms_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(ACCEPTED_KEY, true).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** Leaving without accepting leaves the app: nothing starts before acceptance. */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
