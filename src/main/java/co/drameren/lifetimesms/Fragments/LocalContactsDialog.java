/*
 * Shows a full-screen dialog that lists the device's phone contacts, filtered by a search term and
 * with repeated numbers dropped. onCreateView inflates the layout, init looks up the views and
 * wires the search box, clickListeners binds the close buttons, and GetContactsIntoArrayList then
 * reads the contacts provider and installs an adapter. The search listener writes the shared term
 * field and calls GetContactsIntoArrayList again, which rebuilds list, the adapter and the counter
 * label on every call. The remaining methods build separate helper dialogs: a session-expired
 * prompt that clears login state and opens Login, a list of error strings, and a progress dialog.
 */
package co.drameren.lifetimesms.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.AdapterLocalContacts;
import co.drameren.lifetimesms.Models.LocalContactsModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;

public class LocalContactsDialog extends DialogFragment{

    View view;

    RecyclerView rvContacts;
    ProgressDialog pd;
    LinearLayoutManager manager;

    SearchView svMembers;
    AdapterLocalContacts adapterLocalContacts;
    CustomButton btnOk;
    CustomButton btnCancel;
    CustomTextView tvSelected;
    CustomTextView tvCounter;
    ArrayList<LocalContactsModel> list;

    TinyDB tinyDB;
    LoginResponse loginResponse;

    int skip = 0;
    String term = "";
    int pastVisiblesItems;
    int visibleItemCount;
    int totalItemCount;
    boolean loading = true;
    public static final String TAG = "contacts_dialog";
    RelativeLayout rlProgress;
    private CustomTextView tvNoResultsFound;
    ImageView ivBack;

    CheckBox cbSelectAll;
    /**
     * Creates the dialog and shows it under TAG, so the same tag can find it later through the
     * FragmentManager; show commits a fragment transaction, so the returned instance may not have
     * its view yet.
     */
    public static LocalContactsDialog display(FragmentManager fragmentManager) {
        LocalContactsDialog exampleDialog = new LocalContactsDialog();
        exampleDialog.show(fragmentManager, TAG);
        return exampleDialog;
    }
    /**
     * Time of the last accepted Yes tap in sessionExpiredDialogBox, in SystemClock.elapsedRealtime
     * milliseconds; the starting 0 lets the first tap through.
     */
    public long mLastClickTime = 0;
    String phoneNumber;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog window is created, or the
        // full-screen theme has no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.local_contacts_dialog, container, false);
        // init must run first, because clickListeners and GetContactsIntoArrayList use the views
        // that it looks up.
        init(view);
        // The contacts are read on this thread before the view is returned, so the progress
        // overlay is hidden from the start.
        rlProgress.setVisibility(View.GONE);
        clickListeners();
        GetContactsIntoArrayList();
        return view;
    }

    private void init(View view) {
        ivBack =(ImageView)view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress=(RelativeLayout)view.findViewById(R.id.rlProgress);
        tvNoResultsFound = (CustomTextView)view.findViewById(R.id.tvNoResultsFound);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"Telenor.otf");
        // The stored login data is rebuilt from its saved JSON with Gson.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvContacts = (RecyclerView)view.findViewById(R.id.rvContacts);
        svMembers =  (SearchView)view.findViewById(R.id.svMembers);
        tvCounter =(CustomTextView)view.findViewById(R.id.tvCounter);
        // The query text field is reached through the SearchView's internal child views by
        // position (child 0, then 2, then 1, then 0), so these casts depend on that exact layout.
        LinearLayout ll0 = (LinearLayout) svMembers.getChildAt(0); //this is the parent view
//this is the sub view added in linear layout
        LinearLayout ll2 = (LinearLayout) ll0.getChildAt(2);
//this is the layout holding the search text view
        LinearLayout ll12 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll12.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(typeface);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard that is open when the dialog is built.
        imm.hideSoftInputFromWindow(  svMembers.getWindowToken(), 0);
        tvSelected = (CustomTextView)view.findViewById(R.id.tvSelected);
         svMembers.setQueryHint("Search contacts...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // term is the shared field that GetContactsIntoArrayList filters on.
                term = s;
                Log.e("term",""+term);
                Log.e("click","clicked");
                GetContactsIntoArrayList();
                // Returning false leaves the default submit handling to the SearchView. The list
                // is read again with only the contacts that match term.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                term = s;
                // Clearing the query lists every contact again; typed text is searched on submit.
                if (term.equals("")) {
                    GetContactsIntoArrayList();
                }
                return false;
            }
        });
        btnOk = (CustomButton)view.findViewById(R.id.btnOk);
        btnCancel = (CustomButton)view.findViewById(R.id.btnCancel);
        cbSelectAll = (CheckBox)view.findViewById(R.id.cbSelectAll);
        cbSelectAll.setTypeface(typeface);
    }


    private void clickListeners() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }


    /**
     * Reads every phone row from the contacts provider (one row per number), keeps rows whose name
     * or number contains term, and installs a fresh adapter. Example: with term "ann" and rows
     * (Anna, n1), (Joanne, n1), (Bob, n2), Anna is kept, Joanne is dropped because n1 was already
     * seen, and Bob does not match, so the label reads "Selected 0 of 1 contacts".
     */
    public void GetContactsIntoArrayList() {

        // A new list is made on each call, so one search never adds to the results of the last.
        list = new ArrayList<LocalContactsModel>();

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};

        Cursor cursor = null;
        try {

            // With no selection and no sort order, the query returns all phone rows in the
            // provider's default order. If the contacts permission is missing, the
            // SecurityException is caught and cursor stays null, which gives an empty list and the
            // no-results text.
            cursor = getActivity()
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, null, null, null);
        }catch (SecurityException e){
        }

        if(cursor != null)
        {

            try{

                HashSet<String> normalizedNumbersAlreadyFound = new HashSet<>();
                // The column indices are looked up once, before the loop. All three columns are in
                // the projection, so each index is valid.
                int indexOfNormalizedNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
                int indexOfDisplayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int indexOfDisplayNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // The term is lowercased once, here, rather than for every row.
                String search = term.toLowerCase();

                while (cursor.moveToNext())
                {

                    String normalizedNumber = cursor.getString(indexOfNormalizedNumber);
                    String name = cursor.getString(indexOfDisplayName);
                    String number = cursor.getString(indexOfDisplayNumber);
                    // Rows whose name and number both lack the search term are skipped, ignoring
                    // case; an empty term keeps every row.
                    boolean matches = ("" + name).toLowerCase().contains(search)
                            || ("" + number).toLowerCase().contains(search);
                    // add returns false for a number already seen, so only the first matching row
                    // per normalized number is kept. Rows with no normalized number are always kept.
                    if (matches && (normalizedNumber == null || normalizedNumbersAlreadyFound.add(normalizedNumber)))
                    {

                        LocalContactsModel lzContactsModel = new LocalContactsModel();
                        // Adding "" turns a null name or number into the text "null".
                        lzContactsModel.setName("" + name);
                        lzContactsModel.setNumber("" + number );

                        list.add(lzContactsModel);

                    }
                }
            }
            finally
            {
                // The finally block closes the cursor even if reading a row throws.
                cursor.close();
            }
        }


        // The adapter gets the OK button, the select-all box, the counter label and this fragment
        // along with the new list.
        AdapterLocalContacts adapter = new AdapterLocalContacts(list,getActivity(),btnOk,cbSelectAll, tvSelected,LocalContactsDialog.this);
        tvSelected.setText("Selected 0 of "+list.size()+" contacts");
        manager = new LinearLayoutManager(getActivity());
        rvContacts.setLayoutManager(manager);
        rvContacts.setAdapter(adapter);
        // An empty list, from no matches or no cursor, shows the no-results text.
        if(list.size()<1){
            tvNoResultsFound.setVisibility(View.VISIBLE);
        }else{
            tvNoResultsFound.setVisibility(View.GONE);
        }

    }
    /**
     * Shows a prompt that cannot be cancelled. No closes both the prompt and this fragment; Yes
     * also logs the user out and opens Login.
     */
    public void sessionExpiredDialogBox(final Context context, final TinyDB tinyDB){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = (CustomButton)dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton)dialog.findViewById(R.id.btnNo);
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
                // Taps within 1000 ms of the last accepted tap are ignored. For example, taps at
                // 5000 and 5400 ms act only once, and a tap at 6100 ms is accepted again.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tinyDB.putBoolean("LoggedIn",false);
                // UserData is kept when fingerprint login is enabled and removed otherwise.
                if(!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Login in the
                // task and brings that Login forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the given strings in a RecyclerView through AdapterErrors. The dialog is not
     * cancelable, so only OK closes it.
     */
    public void errorsDialog(ArrayList<String> list, Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = (CustomButton)dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView)dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager manager= new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(list,context);
        rvErrors.setLayoutManager(manager);
        rvErrors.setAdapter(adapterErrors);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static ProgressDialog createProgressDialog(Context mContext, String text) {

        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() comes first because an AlertDialog-based dialog installs its default content
            // when first shown; the later setContentView replaces it. BadTokenException, raised
            // when the context's window is not valid, is caught so the method still returns a
            // configured dialog.
            dialog.show();

        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // Colour 0 is fully transparent, so only the custom layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.text);
        txtMessage.setText(text);
        return dialog;
    }
    public static void hideKeyboard(Activity activity,View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view's window token is needed, so the view must be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
