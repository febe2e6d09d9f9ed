/*
 * Opens the packages hub, the orders listing or the cart as new screens on top of this one, so
 * back returns here. onCreate sets the layout, hides the action bar, then looks up the views
 * before wiring their clicks.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.Activities.Cart;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.AllPackagesActivity;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.R;

/**
 * Hub screen: its cards open the packages hub, the orders listing and the cart, and the back icon
 * closes this one.
 */
public class PackagesAndOrdersActivity extends BaseActivity {
    ImageView ivBack;
    CardView cvPackages, cvOrders, cvCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_and_orders);
        // The layout's own back icon closes the screen in place of the action bar.
        getSupportActionBar().hide();

        // init must run first: clickListeners sets listeners on the fields it fills, which would
        // still be null otherwise.
        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        cvPackages = findViewById(R.id.cvPackages);
        cvOrders = findViewById(R.id.cvOrders);
        cvCart = findViewById(R.id.cvCart);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(v -> {
            // Closes only this screen; the one below it in the back stack shows again.
            finish();
        });
        cvPackages.setOnClickListener(v -> {
            startActivity(new Intent(this, AllPackagesActivity.class));
        });
        cvOrders.setOnClickListener(v -> {
            startActivity(new Intent(this, OrdersListing.class));
        });
        cvCart.setOnClickListener(v -> {
            startActivity(new Intent(this, Cart.class));
        });
    }
}
