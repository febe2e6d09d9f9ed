/*
 * Shows the SMS menu. onCreate sets the layout, hides the action bar, looks up the back icon and
 * five cards, then attaches listeners: each card starts its sending screen with an explicit
 * Intent, and the back icon finishes the activity.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.R;

/**
 * Hub screen: each card opens one of the SMS sending screens, and the back icon closes this one.
 */
public class SmsMenu extends BaseActivity {
    ImageView ivBack;
    /**
     * Each card is bound to exactly one sending screen in clickListeners().
     */
    CardView cvSingleSMS, cvBulkSMS, cvFileToSms, cvSmsToContacts, cvGroupedSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_menu);
        getSupportActionBar().hide();

        // init() must run before clickListeners(), which calls setOnClickListener on the fields
        // init() fills. In the other order those fields would still be null.
        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        cvSingleSMS = findViewById(R.id.cvSingleSMS);
        cvBulkSMS = findViewById(R.id.cvBulkSMS);
        cvFileToSms = findViewById(R.id.cvFileToSms);
        cvSmsToContacts = findViewById(R.id.cvSmsToContacts);
        cvGroupedSMS = findViewById(R.id.cvGroupedSMS);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(v -> {
            finish();
        });
        cvSingleSMS.setOnClickListener(v -> {
            // The new screen opens on top and this hub stays on the back stack, so finishing that
            // screen returns here.
            Intent intent = new Intent(this, SingleSMS.class);
            startActivity(intent);
        });
        cvBulkSMS.setOnClickListener(v -> {
            Intent intent = new Intent(this, BulkSMS.class);
            startActivity(intent);
        });
        cvFileToSms.setOnClickListener(v -> {
            Intent intent = new Intent(this, FileToSms.class);
            startActivity(intent);
        });
        cvSmsToContacts.setOnClickListener(v -> {
            Intent intent = new Intent(this, SmsToContacts.class);
            startActivity(intent);
        });
        cvGroupedSMS.setOnClickListener(v -> {
            Intent intent = new Intent(this, GroupedSMS.class);
            startActivity(intent);
        });
    }
}
