// Stand-in for the MultiContactPicker 1.8 library (com.wafflecopter.multicontactpicker, not served by any registry): only the members this app calls.
package com.wafflecopter.multicontactpicker;

import android.content.Intent;
import java.util.ArrayList;

/** Reads the contacts a picker put into its result Intent. */
public class MultiContactPicker {

    /** The result extra: an ArrayList of ContactResult. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    @SuppressWarnings("unchecked")
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> results = data == null ? null
                : (ArrayList<ContactResult>) data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return results != null ? results : new ArrayList<>();
    }
}
