/*
 * Shows a bottom-sheet filter dialog for credit logs with one radio group that chooses all, own or
 * users' logs, and passes the choice to the hosting activity through closeFilter when apply is
 * pressed. setupDialog inflates the layout and wires the radio group to record the choice in
 * accountType. It then wires the apply button to read that choice, configures the base fragment
 * and calls its setupDialog. The hosting activity must implement both Callbacks and
 * AnimationListener.
 */
package co.drameren.lifetimesms.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;

public class MyFabFragmentCreditLogs extends AAH_FabulousFragment {

    private DisplayMetrics metrics;
    String applied_filters = "";
    RadioButton rbAll,rbUsersLogs,rbMyLogs;
    RadioGroup rgAccountType;
    CustomButton imgbtn_apply;
    /**
     * Holds "all", "my" or "users" once a button in rgAccountType is checked, and stays empty
     * until then.
     */
    String accountType = "";

    public static MyFabFragmentCreditLogs newInstance() {
        MyFabFragmentCreditLogs f = new MyFabFragmentCreditLogs();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = getResources().getDisplayMetrics();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.filter_view_credit_logs, null);
        RelativeLayout rl_content = contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = contentView.findViewById(R.id.ll_buttons);
        imgbtn_apply               = contentView.findViewById(R.id.imgbtn_apply);

        rbUsersLogs        = contentView.findViewById(R.id.rbUsersLogs);
        rbMyLogs          = contentView.findViewById(R.id.rbMyLogs);
        rbAll             = contentView.findViewById(R.id.rbAll);
        rgAccountType              = contentView.findViewById(R.id.rgAccountType);


        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFilter(applied_filters);
            }
        });

        rgAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each check compares the group's current selection with one button, so at most
                // one branch assigns; if the selection is cleared, none match and the previous
                // value is kept.
                if(group.getCheckedRadioButtonId() == rbAll.getId()){
                    accountType = "all";
                }

                if(group.getCheckedRadioButtonId() == rbMyLogs.getId()){
                    accountType = "my";
                }

                if(group.getCheckedRadioButtonId() == rbUsersLogs.getId()){
                    accountType = "users";
                }
            }
        });


        // replaces the listener set above
        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Closes with the recorded choice, or with an empty string when no button was
                    // ever checked.
                    if(!accountType.isEmpty()){
                        closeFilter(accountType);
                    }else{
                        closeFilter("");
                    }


            }
        });

        setAnimationDuration(300);
        setPeekHeight(300);
        // Both casts throw ClassCastException unless the hosting activity implements these
        // interfaces.
        setCallbacks((Callbacks) getActivity());
        setAnimationListener((AnimationListener) getActivity());

        // ll_buttons is registered as the static part and rl_content as the main view before the
        // base class builds the dialog.
        setViewgroupStatic(ll_buttons);
        setViewMain(rl_content);
        setMainContentView(contentView);

        super.setupDialog(dialog, style);
    }

}
