/*
 * Shows a menu of four package categories and opens the matching listing screen when a card is
 * tapped; the back icon closes this screen. onCreate sets the layout and hides the action bar. It
 * then looks up the views before attaching listeners, because the listeners are set on those
 * views.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

public class AllPackagesActivity extends AppCompatActivity {
    ImageView ivBack;
    LoginResponse loginResponse;
    TinyDB tinyDB;
    private CardView cvBrandedPackages, cvNonBrandedPackages, cvShortCodePackages, cvVoiceMessagePackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_packages);
        // This needs a theme that provides an action bar; without one, getSupportActionBar returns
        // null and this line throws.
        getSupportActionBar().hide();
        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        // The stored login data is parsed once, when the screen is created.
        loginResponse =new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        cvBrandedPackages = findViewById(R.id.cvBrandedPackages);
        cvNonBrandedPackages = findViewById(R.id.cvNonBrandedPackages);
        cvShortCodePackages = findViewById(R.id.cvShortCodePackages);
        cvVoiceMessagePackages = findViewById(R.id.cvVoiceMessagePackages);
    }

    private void clickListeners() {
        // finish closes only this screen, returning to the screen beneath it in the back stack.
        ivBack.setOnClickListener(v -> {
            finish();
        });
        cvBrandedPackages.setOnClickListener(v -> {
            // Each card starts its listing screen on top of this one without finishing it, so
            // pressing back returns here.
            startActivity(new Intent(this, BrandedPackageListing.class));
        });
        cvNonBrandedPackages.setOnClickListener(v -> {
            startActivity(new Intent(this, NonBrandedPackageListing.class));
        });
        cvShortCodePackages.setOnClickListener(v -> {
            startActivity(new Intent(this, ShortCodePricingPackageListing.class));
        });
        cvVoiceMessagePackages.setOnClickListener(v -> {
            startActivity(new Intent(this, VoiceMessagePricingPackageListing.class));
        });
    }


}
