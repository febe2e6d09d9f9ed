/*
 * Spinner listener for the server file list. A selection stores the chosen file's id, as text, in
 * the activity's existing_file; an empty selection clears it, which blocks server-mode sends.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.view.View;
import android.widget.AdapterView;

class FileToSmsFileListener implements AdapterView.OnItemSelectedListener {
    final FileToSms activity;

    FileToSmsFileListener(FileToSms activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        activity.existing_file = activity.loginResponse.getFileToSmsFiles().get(i).getId() + "";
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        activity.existing_file = "";
    }
}
