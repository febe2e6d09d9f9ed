package co.drameren.lifetimesms.Adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Spinner of languages; rows as in SpinnerAdapter.
 */
public class SpinnerAdapterLanguages extends SpinnerAdapter {

    public SpinnerAdapterLanguages(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);
    }
}
