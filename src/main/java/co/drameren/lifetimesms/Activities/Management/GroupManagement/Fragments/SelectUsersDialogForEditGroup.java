/*
 * Shows a full-screen dialog that lists user accounts fetched from the server in pages of 25.
 * Accounts already selected (read from TinyDB) come first, and their ids go to the server as a
 * comma-joined list. The first load runs through search, a search submit or a cleared query runs
 * through loadMore, and scrolling to the bottom runs loadNextPage. The three share the skip
 * offset, the term, the loading gate, the list, the layout manager and the adapter. The response
 * status chooses between showing rows, a session-expired prompt, an error list, or only hiding the
 * spinner.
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
import android.text.TextUtils;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters.AdapterUsersForEditGroup;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.Models.AccountsResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SelectUsersDialogForEditGroup extends DialogFragment {
    /**
     * Fragment tag that display passes to show.
     */
    public static final String TAG = "contacts_dialog";
    /**
     * Static host reference handed to every adapter that gets built. display sets it, onCreate
     * fills it from the host only while it is null, and onDestroy clears it only if it still
     * points to this fragment's host.
     */
    private static AppCompatActivity mActivity;
    ImageView ivBack;
    RecyclerView rvContacts;
    LoginResponse loginResponse;
    View view;

    CheckBox cbSelectAll;
    CustomButton btnOk, btnCancel;
    LinearLayoutManager manager;
    TinyDB tinyDB;
    AdapterUsersForEditGroup adapterUsers;
    SearchView svMembers;
    CustomTextView tvSelected, tvCounter;
    /**
     * Offset returned by the last successful response; the scroll listener sends it as a string
     * for the next page.
     */
    int skip = 0;
    /**
     * Current search text, updated on every change and submit so that later pages keep the same
     * filter.
     */
    String term = "";
    /**
     * Time of the last accepted Yes tap in the session-expired dialog, measured on the
     * elapsedRealtime clock, for a one-second debounce.
     */
    public long mLastClickTime = 0;


    /**
     * Scroll metrics, recomputed on each downward scroll event before the end-of-list test.
     */
    int totalItemCount;
    /**
     * Gate for paging: true lets the scroll listener start a next-page request. The listener sets
     * it false when a request starts; any loadNextPage response or failure sets it true again, and
     * so does a successful loadMore.
     */
    boolean loading = true;
    int pastVisiblesItems, visibleItemCount;
    RelativeLayout loadMoreProgress, rlProgress;
    /**
     * Rows behind the adapter. loadMore replaces it with a new instance, and loadNextPage uses
     * that identity change to drop stale pages.
     */
    ArrayList<Account> list;
    ProgressDialog pd;
    private CustomTextView tvNoResultsFound;


    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the dialog.
     */
    public SelectUsersDialogForEditGroup() {
    }


    /**
     * show only commits a transaction, so mActivity is normally assigned before onCreate runs;
     * onCreate falls back to the host activity only if it is still null.
     */
    public static SelectUsersDialogForEditGroup display(FragmentManager fragmentManager, AppCompatActivity activity) {
        SelectUsersDialogForEditGroup expenseDialog = new SelectUsersDialogForEditGroup();
        expenseDialog.show(fragmentManager, TAG);
        mActivity = activity;
        return expenseDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog window is created, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        if (mActivity == null && getActivity() instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) getActivity();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.contacts_dialog, container, false);
        // init must run first because clickListeners and search use the views it looks up.
        init(view);
        // The full-screen spinner stays visible until the first response or failure hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();

        // An empty term and an empty skip ask for the unfiltered first page.
        search("", "", view);


        return view;
    }

    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);
        loadMoreProgress = view.findViewById(R.id.loadMoreProgress);
        // Font loaded from assets and applied to the search text and the select-all checkbox.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // Stored login JSON is decoded once; its session id is sent with every user request.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvContacts = view.findViewById(R.id.rvContacts);
        svMembers = view.findViewById(R.id.svMembers);
        tvCounter = view.findViewById(R.id.tvCounter);
        tvNoResultsFound = view.findViewById(R.id.tvNoResultsFound);
        // Reach the SearchView's inner text field to style it
        LinearLayout linear_layout1 = (LinearLayout) svMembers.getChildAt(0);
        // Walks SearchView's inner layout by index: child 0, then child 2, then child 1, then
        // child 0 as the text field. Any other internal layout makes these casts or lookups throw.
        LinearLayout linear_layout2 = (LinearLayout) linear_layout1.getChildAt(2);
        LinearLayout linear_layout3 = (LinearLayout) linear_layout2.getChildAt(1);
        AutoCompleteTextView autoComplete_TextView = (AutoCompleteTextView) linear_layout3.getChildAt(0);
        autoComplete_TextView.setTextSize(14);
        autoComplete_TextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete_TextView.setTypeface(font);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden when the dialog opens.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        tvSelected = view.findViewById(R.id.tvSelected);
        svMembers.setQueryHint("Search users...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");

                loadMore(term, "", view);


                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                if (term.equals("")) {

                    loadMore(term, "", view);


                }
                return false;
            }
        });

        btnOk = view.findViewById(R.id.btnOk);
        btnCancel = view.findViewById(R.id.btnCancel);
        cbSelectAll = view.findViewById(R.id.cbSelectAll);
        cbSelectAll.setTypeface(font);
    }

    private void clickListeners() {
        // Cancel and the back icon both just close the dialog without acting on any selection.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivBack.setOnClickListener(v -> dismiss());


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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }


    /**
     * Builds the id list from the stored selected accounts; for example, ids 7 and 12 give "7,12".
     * It then requests 25 users for term and skip. On status 1 it appends the selected accounts
     * and then the returned ones to list, and replaces the layout manager and adapter. The scroll
     * listener is registered at the end, whatever the response.
     */
    public void search(String term, String skip, View view) {
        ArrayList<Account> selectedAccounts = (ArrayList<Account>) tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        ArrayList<String> ids = new ArrayList();
        for (int i = 0; i < selectedAccounts.size(); i++) {
            ids.add(selectedAccounts.get(i).getId() + "");
        }
        retrofit2.Call call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(loginResponse.getUser().getApiSessionId(), term, skip, "25", TextUtils.join(",", ids));
        call.enqueue(new retrofit2.Callback<AccountsResponse>() {
            @Override
            public void onResponse(retrofit2.Call<AccountsResponse> call, retrofit2.Response<AccountsResponse> response) {
                // A null activity means the fragment was detached before the reply arrived, so no
                // view is touched.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // Saved so that the next scroll-triggered page continues from where the
                        // server says this one ended.
                        SelectUsersDialogForEditGroup.this.skip = response.body().getSkip();
                        list.addAll(selectedAccounts);
                        list.addAll(response.body().getAccounts());
                        // Counter text built from the response, for example "Showing 25 of 80
                        // users".
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " users");
                        manager = new LinearLayoutManager(getActivity());
                        // The adapter gets the views and counts it updates itself, including the
                        // Ok button, the select-all checkbox, tvSelected and the showing count.
                        adapterUsers = new AdapterUsersForEditGroup(list, selectedAccounts, mActivity, btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialogForEditGroup.this, ivBack, rlProgress);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterUsers);
                        rlProgress.setVisibility(View.GONE);
                        // The empty message shows only when there are no selected accounts and the
                        // server returned none.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(getActivity(), tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), getActivity());
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);

            }
        });

        // Registers the scroll listener that drives paging through loadNextPage.
        addPagingListener(view);
    }

    /**
     * Reloads from the first page for a search. It shows the footer spinner rather than the
     * full-screen one. On status 1 it puts a new list in place, with the selected accounts first,
     * and builds a new adapter. It sets loading back to true so that paging starts again for the
     * new term.
     */
    public void loadMore(String term, String skip, View view) {
        loadMoreProgress.setVisibility(View.VISIBLE);
        ArrayList<Account> selectedAccounts = (ArrayList<Account>) tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        ArrayList<String> ids = new ArrayList();
        for (int i = 0; i < selectedAccounts.size(); i++) {
            ids.add(selectedAccounts.get(i).getId() + "");
        }
        retrofit2.Call call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(loginResponse.getUser().getApiSessionId(), term, skip, "25", TextUtils.join(",", ids));
        call.enqueue(new retrofit2.Callback<AccountsResponse>() {
            @Override
            public void onResponse(retrofit2.Call<AccountsResponse> call, retrofit2.Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // Hidden before the status checks, so every response path clears the footer
                // spinner.
                loadMoreProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SelectUsersDialogForEditGroup.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " users");

                        // A new instance rather than clear(): a loadNextPage reply still in flight
                        // holds the old list and is dropped by its identity check.
                        list = new ArrayList<>();
                        loading = true;

                        list.addAll(selectedAccounts);
                        list.addAll(response.body().getAccounts());
                        manager = new LinearLayoutManager(getActivity());
                        adapterUsers = new AdapterUsersForEditGroup(list, selectedAccounts, mActivity, btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialogForEditGroup.this, ivBack, rlProgress);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterUsers);
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(getActivity(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                loadMoreProgress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });

        // Calling this again is harmless; the scrollListenerAdded flag keeps it to one listener.
        addPagingListener(view);
    }

    /**
     * Fetches the page at skip and appends it. The list in use when the request starts is captured
     * so that a reply arriving after loadMore has swapped the list is discarded. If no adapter
     * exists yet, it builds one the way search does, with the selected accounts first.
     */
    public void loadNextPage(String term, String skip, View view) {
        // The reference is captured before the call so the reply can tell whether a newer search
        // has replaced the list.
        final ArrayList<Account> requestList = list;
        ArrayList<Account> selectedAccounts = (ArrayList<Account>) tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        ArrayList<String> ids = new ArrayList();
        for (int i = 0; i < selectedAccounts.size(); i++) {
            ids.add(selectedAccounts.get(i).getId() + "");
        }
        retrofit2.Call call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(loginResponse.getUser().getApiSessionId(), term, skip, "25", TextUtils.join(",", ids));
        call.enqueue(new retrofit2.Callback<AccountsResponse>() {
            @Override
            public void onResponse(retrofit2.Call<AccountsResponse> call, retrofit2.Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // Reset before any status check, so the scroll listener can try again even after
                // an error reply.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // A stale page is dropped without updating skip or the counter. For
                        // example, a search submitted while page two was loading makes this page's
                        // reply go unused.
                        if (list != requestList) {
                            return;
                        }
                        SelectUsersDialogForEditGroup.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        // view is the dialog root passed in by the scroll listener, which holds
                        // the footer spinner.
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        if (adapterUsers != null) {
                            // Only the returned accounts are added; the selected accounts are
                            // already at the head from the first load.
                            list.addAll(response.body().getAccounts());
                            // The adapter gets the same list and the new showing count before it
                            // is told to redraw.
                            adapterUsers.setItems(list, response.body().getShowing());
                            adapterUsers.notifyDataSetChanged();

                        } else {
                            list.addAll(selectedAccounts);
                            list.addAll(response.body().getAccounts());
                            manager = new LinearLayoutManager(getActivity());
                            adapterUsers = new AdapterUsersForEditGroup(list, selectedAccounts, mActivity, btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialogForEditGroup.this, ivBack, rlProgress);
                            rvContacts.setLayoutManager(manager);
                            rvContacts.setAdapter(adapterUsers);
                        }
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }


                    } else if (response.body().getStatus() == -402) {
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        sessionExpiredDialogBox(getActivity(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        errorsDialog(response.body().getMessage(), getActivity());
                    } else {
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                loading = true;

                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Set once the scroll listener is registered, so repeated search and loadMore calls do not
     * stack listeners.
     */
    private boolean scrollListenerAdded = false;

    /**
     * Requests the next page when a downward scroll brings the last row into view and loading
     * allows it. For example, with 25 items, first visible position 18 and 7 visible children, 18
     * + 7 = 25 >= 25, so a request starts. It reads the manager field at scroll time, so it always
     * uses the most recently built layout manager.
     */
    private void addPagingListener(View v) {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with dy of zero or less never trigger paging.
                if (dy > 0) //check for scroll down
                {

                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);


                            // Closed before the request starts, so the further scroll events that
                            // arrive while it is pending cannot start a duplicate.
                            loading = false;
                            v.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(getActivity(), v);
                            // Passes the current term and the saved skip offset turned into a
                            // string.
                            loadNextPage(term, "" + skip, v);

                        }

                    }
                }
            }
        });


    }


    /**
     * Shows a prompt that cannot be cancelled. No closes the prompt and this dialog. Yes marks the
     * user logged out, removes UserData unless the fingerprint flag is set, opens Login with
     * FLAG_ACTIVITY_CLEAR_TOP, and closes both.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms apart are ignored. For example, taps at 5000 and 5600 ms
                // differ by 600, so the second returns here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                tinyDB.putBoolean("LoggedIn", false);
                // With the fingerprint flag set, UserData is kept and only the LoggedIn flag is
                // cleared.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent i = new Intent(context, Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                dialog.dismiss();
                dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Lists each server error message in a RecyclerView through AdapterErrors. Because the dialog
     * cannot be cancelled, only its Ok button closes it.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = (CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(errors, context);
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

    /**
     * Shows the dialog before setting its content so that its window exists. If show throws
     * BadTokenException, setup still runs and the dialog comes back unshown.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom progress layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView tvMessage = dialog.findViewById(R.id.text);
        tvMessage.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard tied to v's window; activity must not be null, since its input
     * service is looked up first.
     */
    public static void hideKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
