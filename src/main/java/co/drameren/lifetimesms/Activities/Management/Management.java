/*
 * Shows a menu of five management cards and opens the matching screen for each one: groups, masks,
 * templates, voice audio and files. onCreate sets the layout and hides the action bar, then runs
 * init before clickListeners, because the listeners attach to the views that init looks up. The
 * back image simply finishes this activity.
 */
package co.drameren.lifetimesms.Activities.Management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import co.drameren.lifetimesms.Activities.Management.FileManagement.FilesListing;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.TemplateListing;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Audios;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

public class Management extends BaseActivity {
    ImageView ivBack;
    TinyDB tinyDB;
    CardView cvGroupManagement,cvMaskManagement,
            cvTemplateManagement,cvVoiceManagement,cvFileManagement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the theme providing one.
        getSupportActionBar().hide();

        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        cvGroupManagement = findViewById(R.id.cvGroupManagement);
        cvMaskManagement = findViewById(R.id.cvMaskManagement);
        cvTemplateManagement = findViewById(R.id.cvTemplateManagement);
        cvVoiceManagement = findViewById(R.id.cvVoiceManagement);
        cvFileManagement = findViewById(R.id.cvFileManagement);
    }



    private void clickListeners() {
        // Each card starts its screen on top of this one without finishing it, so pressing back
        // returns here.
        ivBack.setOnClickListener(v -> {
            finish();
        });
        cvGroupManagement.setOnClickListener(v -> {
            Intent intent =new Intent(this, GroupManagement.class);
            startActivity(intent);
        });

        cvMaskManagement.setOnClickListener(v -> {
            Intent intent =new Intent(this, MaskManagement.class);
            startActivity(intent);
        });
        cvTemplateManagement.setOnClickListener(v -> {
            Intent intent =new Intent(this, TemplateListing.class);
            startActivity(intent);
        });

        cvVoiceManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside an anonymous class a plain this would be the listener, hence
                // Management.this; the lambdas above can use this directly.
                Intent intent = new Intent(Management.this, Audios.class);
                startActivity(intent);
            }
        });
        cvFileManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Management.this, FilesListing.class);
                startActivity(intent);
            }
        });
    }
}
