/*
 * Shows the security menu layout with the action bar hidden, then looks up the back icon and the
 * two cards and wires their taps. Back finishes this screen, and each card starts its own listing
 * screen.
 */
package co.drameren.lifetimesms.Activities.Security;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.Activities.Security.BadWords.BadWordsListing;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.BlackListNumbersListing;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.R;

/**
 * Hub screen: its cards open the bad words and the blacklisted numbers listings, and the back icon
 * closes this one.
 */
public class SecurityActivity extends BaseActivity {
    ImageView ivBack;
    CardView cvBadWords, cvBlacklistNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        getSupportActionBar().hide();

        // init must run before clickListeners because the listeners are set on the views it looks
        // up; in the other order the fields would still be null and the calls would throw.
        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        cvBadWords = findViewById(R.id.cvBadWords);
        cvBlacklistNumbers = findViewById(R.id.cvBlacklistNumbers);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(v -> {
            finish();
        });
        cvBadWords.setOnClickListener(v -> {
            startActivity(new Intent(this, BadWordsListing.class));
        });
        // The listing is started on top of this screen, so leaving it returns here.
        cvBlacklistNumbers.setOnClickListener(v -> {
            startActivity(new Intent(this, BlackListNumbersListing.class));
        });
    }
}
