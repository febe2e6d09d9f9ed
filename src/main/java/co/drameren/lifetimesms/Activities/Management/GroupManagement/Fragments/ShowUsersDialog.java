/*
 * A full-screen dialog lists users with their access levels, filters them by name and hands
 * selection handling to an adapter that also receives the OK button, the select-all box and the
 * "Selected" label. The list reaches the dialog through a static field set in display(), and a
 * JSON copy goes into the arguments so onCreate can rebuild it when the system recreates the
 * fragment. onCreateView runs init before clickListeners, because the listeners attach to views
 * that init looks up. Helpers for a session-expired prompt, an error list, a progress dialog and
 * hiding the keyboard sit alongside.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters.AdapterShowUsers;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.UsersAccessLevel;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ShowUsersDialog extends DialogFragment {
    public static final String TAG = "contacts_dialog";
    View view;
    RecyclerView rvContacts;
    ImageView ivBack;
    SearchView svMembers;
    CustomButton btnOk, btnCancel;
    ProgressDialog pd;
    TinyDB tinyDB;
    CheckBox cbSelectAll;
    LoginResponse loginResponse;
    RelativeLayout rlProgress;
    int skip = 0;
    String term = "";
    public long mLastClickTime = 0;

    AdapterShowUsers adapterShowUsers;
    /**
     * Static, so every instance shares one list, and the last display() call wins; the search
     * filter, the counters and the adapter all read this same list.
     */
    private static ArrayList<UsersAccessLevel> usersAccessLevels;

    LinearLayoutManager manager;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    boolean loading = true;
    CustomTextView tvCounter, tvSelected;


    /**
     * Sets the shared list, stores its JSON under "users" and shows the fragment under TAG; show()
     * only commits a transaction, so onCreate and onCreateView run later, after this method has
     * returned the instance.
     */
    public static ShowUsersDialog display(FragmentManager fragmentManager, ArrayList<UsersAccessLevel> usersAccessLevel) {
        usersAccessLevels = usersAccessLevel;
        ShowUsersDialog contactsDialog = new ShowUsersDialog();
        Bundle arguments = new Bundle();
        arguments.putString("users", new Gson().toJson(usersAccessLevel));
        contactsDialog.setArguments(arguments);
        contactsDialog.show(fragmentManager, TAG);
        return contactsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation the bundle is null and the list set by display() is used as it is.
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the list comes back from the
            // arguments.
            usersAccessLevels = new Gson().fromJson(requireArguments().getString("users"),
                    new TypeToken<ArrayList<UsersAccessLevel>>() {}.getType());
        }
        // The style is set here because a DialogFragment applies it when it builds its dialog,
        // which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.contacts_dialog, container, false);
        init(view);
        clickListeners();
        return view;
    }

    private void init(View view) {

        ivBack = view.findViewById(R.id.ivBack);

        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);
        // This font from the app assets is applied to the search text and the select-all box
        // below.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");

        // Parsed from the JSON string stored under "LoginData"; nothing else in this class reads
        // it.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvContacts = view.findViewById(R.id.rvContacts);
        svMembers = view.findViewById(R.id.svMembers);
        tvCounter = view.findViewById(R.id.tvCounter);
        // Reach into the SearchView's internal layout to style its text field
        LinearLayout search = (LinearLayout) svMembers.getChildAt(0);
        // The child indexes follow the SearchView's internal layout; if that layout differs, one
        // of these casts throws ClassCastException.
        LinearLayout search_plate = (LinearLayout) search.getChildAt(2);
        LinearLayout submit_area = (LinearLayout) search_plate.getChildAt(1);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) submit_area.getChildAt(0);
        searchTextView.setTextSize(14f);
        searchTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchTextView.setTypeface(typeface);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        tvSelected = view.findViewById(R.id.tvSelected);
        svMembers.setQueryHint("Search users...");

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ArrayList<UsersAccessLevel> usersAccessLevelArrayList = new ArrayList<>();
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                // Matching is case-sensitive on the term, its lower-case form and its upper-case
                // form, so a name in mixed case can be missed: with term "an", "Hassan" matches
                // the term itself and "ANA" matches the upper-case form, but "Andrew" (which holds
                // "An") matches neither. An empty term is contained in every name, so the whole
                // list comes back.
                for (int i = 0; i < usersAccessLevels.size(); i++) {
                    if (usersAccessLevels.get(i).getName().contains(term) || usersAccessLevels.get(i).getName().contains(term.toLowerCase()) || usersAccessLevels.get(i).getName().contains(term.toUpperCase())
                            || usersAccessLevels.get(i).getName().equals(term)) {
                        usersAccessLevelArrayList.add(usersAccessLevels.get(i));
                    }

                }
                // The adapter gets the filtered list and its size; returning false lets the
                // SearchView carry out its default submit action as well.
                adapterShowUsers.setItems(usersAccessLevelArrayList, usersAccessLevelArrayList.size());
                adapterShowUsers.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The term is updated on every keystroke, but the list is filtered only on submit,
                // or when the field is cleared, which brings back the whole list.
                term = newText;
                if (term.equals("")) {
                    onQueryTextSubmit(term);
                }
                return false;
            }
        });
        btnOk = view.findViewById(R.id.btnOk);
        btnCancel = view.findViewById(R.id.btnCancel);
        cbSelectAll = view.findViewById(R.id.cbSelectAll);
        cbSelectAll.setTypeface(typeface);

        // At the start all users are shown and none are selected, so both counters use the full
        // list size.
        tvCounter.setText("Showing " + usersAccessLevels.size() + " of " + usersAccessLevels.size() + " users");
        tvSelected.setText("Selected 0 of " + usersAccessLevels.size() + " users");

        manager = new LinearLayoutManager(getActivity());
        // The adapter receives the shared list itself, its size as the total, the views it updates
        // and this fragment.
        adapterShowUsers = new AdapterShowUsers(usersAccessLevels, getActivity(), btnOk, cbSelectAll, tvSelected, usersAccessLevels.size(), ShowUsersDialog.this);
        rvContacts.setLayoutManager(manager);
        rvContacts.setAdapter(adapterShowUsers);

    }

    private void clickListeners() {
        // Cancel and the back arrow both close the dialog without any further action.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The window is resized here and not in onCreate, because the dialog's window is in place only
     * once the dialog is starting; getDialog() is null when the fragment is not shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dialog fill the screen, and the slide
            // style sets its enter and exit animations.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * The prompt cannot be cancelled with back or an outside tap, so one of its two buttons must
     * close it; both buttons also close this fragment.
     */
    public void sessionExpiredDialogBox(Context activity, TinyDB tinyDB) {
        CustomButton btnYes, btnNo;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        btnYes = dialog.findViewById(R.id.btnYes);
        btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dismiss();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the last one is ignored: a tap at 5000 ms sets the mark,
                // and a tap at 5600 ms gives 600 < 1000 and returns. The first tap always passes,
                // since the mark starts at 0.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The user is logged out, but the stored "UserData" is kept when fingerprint login
                // is enabled, and removed otherwise.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled))
                    tinyDB.remove("UserData");
                Intent intent = new Intent(activity, Login.class);
                // With CLEAR_TOP, if Login is already in the task, the activities above it are
                // closed so it comes to the top; otherwise it is started as usual.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The messages are shown in a list inside a dialog that cannot be cancelled, so only its OK
     * button closes it.
     */
    public void errorsDialog(ArrayList<String> stringArrayList, Context context) {
        final Dialog errorDialog = new Dialog(context);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.dialog_errors);
        errorDialog.setCancelable(false);
        CustomButton btnOk = errorDialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = errorDialog.findViewById(R.id.rvErrors);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(stringArrayList, context);
        rvErrors.setLayoutManager(linearLayoutManager);
        rvErrors.setAdapter(adapterErrors);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * The dialog is shown before setContentView so the custom layout replaces its default content.
     * If the context's window is gone, show() throws BadTokenException, which is swallowed; the
     * dialog is still set up and returned, but it is not showing.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        dialog.setCancelable(false);
        // A transparent window background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        // The lookup assumes progress_dialog_new holds a CustomTextView with id text; the message
        // given is shown in it.
        CustomTextView custom = (CustomTextView) dialog.findViewById(R.id.text);
        custom.setText(message);
        return dialog;
    }

    /**
     * The keyboard is closed through the window token of the view given, so that view must be
     * attached to a window.
     */
    public static void hideKeyboard(Activity act, View v) {

        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

}
