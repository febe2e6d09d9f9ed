/*
 * Selection listener for the unicode language spinner. Both callbacks are empty, so choosing a
 * language changes no state in the activity.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.view.View;
import android.widget.AdapterView;

class FileToSmsLanguageListener implements AdapterView.OnItemSelectedListener {
    final FileToSms activity;

    FileToSmsLanguageListener(FileToSms activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
