/*
 * Shows a menu of extra options whose visible cards depend on whether the saved login user is an
 * admin, and opens the matching listing screen when a card is tapped. onCreate must call init
 * before clickListeners and the admin check, because both use the views and the parsed login data
 * that init sets.
 */
package co.drameren.lifetimesms.Activities.Extras;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.TrafficFiltersListing;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

public class Extras extends BaseActivity {

    ImageView ivBack;
    TinyDB tinyDB;
    CardView cvSpecialNumbers, cvSpecialNumbersForUser, cvTrafficFilters;
    LoginResponse loginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras);
        getSupportActionBar().hide();
        init();
        clickListeners();

        // An isAdmin value of 1 shows the admin special numbers and traffic filter cards and hides
        // the user card. Any other value shows only the user card, so exactly one special numbers
        // card is visible.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            cvSpecialNumbers.setVisibility(View.VISIBLE);
            cvTrafficFilters.setVisibility(View.VISIBLE);
            cvSpecialNumbersForUser.setVisibility(View.GONE);

        } else {
            cvTrafficFilters.setVisibility(View.GONE);
            cvSpecialNumbers.setVisibility(View.GONE);
            cvSpecialNumbersForUser.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        cvSpecialNumbers = findViewById(R.id.cvSpecialNumbers);
        cvSpecialNumbersForUser = findViewById(R.id.cvSpecialNumbersForUser);
        cvTrafficFilters = findViewById(R.id.cvTrafficFilters);

        // The login data is read from the stored LoginData JSON string once, and the admin check
        // in onCreate then reads it.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
    }


    private void clickListeners() {

        // The back icon only finishes this activity. It starts no new screen.
        ivBack.setOnClickListener(v -> finish());

        cvSpecialNumbers.setOnClickListener(view -> startActivity(new Intent(this, SpecialNumbersListing.class)));

        cvSpecialNumbersForUser.setOnClickListener(view -> startActivity(new Intent(this, SpecialNumbersListingForUser.class)));
        cvTrafficFilters.setOnClickListener(view -> startActivity(new Intent(this, TrafficFiltersListing.class)));
    }


}
