/*
 * Reads no data and keeps no state. onCreate binds the back icon and the four cards, then attaches
 * listeners that each start a new activity with no extras, so the report screens receive nothing
 * from here.
 */
package co.drameren.lifetimesms.Activities.Reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.R;

/**
 * Hub screen: each card opens one report screen (SMS, voice and credit logs, statistics), and the
 * back icon closes this one.
 */
public class Reports extends BaseActivity {
    ImageView ivBack;
    CardView cvSMSLogs, cvVoiceLogs, cvCreditLogs, cvStatistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        getSupportActionBar().hide();

        // init() must come before clickListeners(), because the listeners are set on the views
        // that init() looks up.
        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        cvSMSLogs = findViewById(R.id.cvSMSLogs);
        cvVoiceLogs = findViewById(R.id.cvVoiceLogs);
        cvCreditLogs = findViewById(R.id.cvCreditLogs);
        cvStatistics = findViewById(R.id.cvStatistics);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(v -> {
            // finish() closes only this hub, and the screen that opened it comes back from the
            // back stack.
            finish();
        });
        cvSMSLogs.setOnClickListener(v -> {
            // Each tap starts a new activity from a plain Intent with no launch flags set.
            Intent intent = new Intent(this, SMSLogs.class);
            startActivity(intent);
        });
        cvVoiceLogs.setOnClickListener(v -> {
            Intent intent = new Intent(this, VoiceLogs.class);
            startActivity(intent);
        });
        cvCreditLogs.setOnClickListener(v -> {
            Intent intent = new Intent(this, CreditLogs.class);
            startActivity(intent);
        });
        cvStatistics.setOnClickListener(v -> {
            Intent intent = new Intent(this, Statistics.class);
            startActivity(intent);
        });
    }
}
