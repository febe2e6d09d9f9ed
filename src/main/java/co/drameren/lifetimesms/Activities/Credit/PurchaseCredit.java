/*
 * Activity that only sets activity_purchase_credit as its content and runs no logic of its own.
 */
package co.drameren.lifetimesms.Activities.Credit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.drameren.lifetimesms.R;

public class PurchaseCredit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_credit);
    }
}
