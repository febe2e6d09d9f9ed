/*
 * Shows a full-screen dialog that lists user accounts fetched page by page from the server, with
 * the accounts already selected and stored in TinyDB placed at the top of the list. Creating the
 * view loads the first page through search. Typing or submitting a query calls loadMore to rebuild
 * the list, and scrolling to the end calls loadNextPage to append the next page. All three
 * requests send the session ID from the stored login data, the current term, the server-supplied
 * skip offset, a page size of 25 and the selected IDs. The fields term, skip, list, manager and
 * loading are shared between these callbacks and the single scroll listener.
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
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters.AdapterUsers;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each response callback first checks getActivity() and returns if the fragment is detached, so no
 * view is touched once the dialog has gone.
 */
public class SelectUsersDialog extends DialogFragment {

    /**
     * Used as the fragment tag when display shows the dialog.
     */
    public static final String TAG = "contacts_dialog";
    ImageView ivBack;
    CustomButton btnOk, btnCancel;
    TinyDB tinyDB;
    RelativeLayout rlProgress, loadMoreProgress;
    CheckBox cbSelectAll;
    LoginResponse loginResponse;
    RecyclerView rvContacts;
    SearchView svMembers;
    /**
     * Static, so every instance shares it. display sets it, onCreate falls back to the host
     * activity when it is still null, and onDestroy clears it only when it still points to this
     * dialog's host. Each AdapterUsers receives it.
     */
    private static AppCompatActivity mActivity;
    /**
     * Backing list for the adapter, with the stored selected accounts first and then the fetched
     * accounts. search and loadNextPage append to it, and loadMore replaces it.
     */
    ArrayList<Account> list;
    AdapterUsers adapterUsers;
    CustomTextView tvCounter, tvSelected;
    ProgressDialog pd;
    /**
     * Offset reported by the server in the last successful response. The scroll listener sends it
     * back as a string for the next page, so a reply with skip 25 makes the next request ask from
     * 25.
     */
    int skip = 0;
    /**
     * Last query text. loadNextPage reuses it so that later pages match the current search.
     */
    String term = "";
    View view;
    private CustomTextView tvNoResultsFound;

    /**
     * show only commits a fragment transaction, so onCreate runs later and sees mActivity already
     * set. The onCreate fallback covers instances that the system recreates without going through
     * display.
     */
    public static SelectUsersDialog display(FragmentManager fragmentManager, AppCompatActivity _mActivity) {
        SelectUsersDialog contactsDialog = new SelectUsersDialog();
        contactsDialog.show(fragmentManager, TAG);
        mActivity = _mActivity;
        return contactsDialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null && getActivity() instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) getActivity();
        }
        // The full-screen theme is set here, before the dialog itself is created, so that it takes
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.contacts_dialog, container, false);
        // init must run first, because clickListeners and search use the views and the
        // loginResponse it sets up.
        init(view);
        // The full-screen overlay stays until the first search response or failure hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // An empty term and an empty skip ask the server for the first page.
        search("", "", view);
        return view;
    }

    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);
        loadMoreProgress = view.findViewById(R.id.loadMoreProgress);

        // This typeface from the assets is applied to the search text and the select-all checkbox.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        tvNoResultsFound = view.findViewById(R.id.tvNoResultsFound);

        list = new ArrayList<>();
        // The session ID for every request comes from the login data stored as JSON, which is
        // parsed once per view creation.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvContacts = view.findViewById(R.id.rvContacts);
        svMembers = view.findViewById(R.id.svMembers);
        cbSelectAll = view.findViewById(R.id.cbSelectAll);
        tvCounter = view.findViewById(R.id.tvCounter);
        // Walks the SearchView's internal view tree by child index to reach its text field. The
        // casts depend on that layout and throw ClassCastException if the indices point at other
        // views.
        LinearLayout linearLayout1 = (LinearLayout) svMembers.getChildAt(0);

//- this is the subview, meaning LinearLayout
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);

//- again get the subview
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);

//- here is the view you want to access

        AutoCompleteTextView edSearch = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        edSearch.setTextSize(14);
        edSearch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        edSearch.setTypeface(typeface);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the dialog opens.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        tvSelected = view.findViewById(R.id.tvSelected);
        svMembers.setQueryHint("Search users...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting reloads from the first page with the new term. Returning false leaves
                // the SearchView's default submit handling in place.
                term = query;
                Log.e("term", "" + term);

                Log.e("click", "clicked");
                loadMore(term, "", view);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                term = s;
                // Only a cleared field triggers a reload, which restores the unfiltered list.
                // Other keystrokes just update term, and the next page request then uses it.
                if (term.equals("")) {
                    loadMore(term, "", view);
                }
                return false;
            }
        });
        btnOk = view.findViewById(R.id.btnOk);
        btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);
        cbSelectAll.setTypeface(typeface);
    }

    /**
     * Time of the last accepted tap on the session-expired Yes button, used to ignore repeat taps
     * within 1000 ms.
     */
    public long mLastClickTime = 0;

    private void clickListeners() {

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }


    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown as an embedded view rather than as a
        // dialog, so the window is sized only when it exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window exists by onStart, and MATCH_PARENT in both directions makes it fill the
            // screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    public void search(String q, String skip, View v) {
        // This local list of stored selected accounts shadows the field. Inside the callback,
        // plain list means this local and SelectUsersDialog.this.list means the field.
        ArrayList<Account> list;
        list = tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        ArrayList<String> listAdapterIds = new ArrayList<>();
        // IDs are joined with commas for the request, so selected IDs 7 and 12 become "7,12". An
        // empty selection gives an empty string.
        for (int i = 0; i < list.size(); i++) {

            listAdapterIds.add("" + list.get(i).getId());
        }
        // The arguments are the session ID, the query, the skip offset, the page size 25 and the
        // selected IDs.
        Call<AccountsResponse> response = RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(
                loginResponse.getUser().getApiSessionId(), q, skip, "25", TextUtils.join(",", listAdapterIds)
        );
        response.enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, retrofit2.Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SelectUsersDialog.this.skip = response.body().getSkip();

                        // Selected accounts go before the fetched page. This appends to the field,
                        // which is still empty when onCreateView makes the first call.
                        SelectUsersDialog.this.list.addAll(list);
                        SelectUsersDialog.this.list.addAll(response.body().getAccounts());
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        // The selection counter starts at zero for each new adapter.
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " users");

                        // A fresh manager and adapter replace any earlier ones. The scroll
                        // listener reads the field manager, so it has to be reassigned together
                        // with the new adapter.
                        manager = new LinearLayoutManager(getActivity());
                        adapterUsers = new AdapterUsers(SelectUsersDialog.this.list, list, mActivity, btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialog.this, ivBack,rlProgress);

                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterUsers);

                        rlProgress.setVisibility(View.GONE);
                        if (SelectUsersDialog.this.list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    } else {
                        // Status -402 marks an expired session and opens the logout prompt.
                        if (response.body().getStatus() == -402) {
                            sessionExpiredDialogBox(getActivity(), tinyDB);
                            rlProgress.setVisibility(View.GONE);
                        } else {
                            // A status of 0, or a positive status other than 1, shows no message,
                            // and only the progress overlay is hidden.
                            if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
                            }
                            rlProgress.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Any non-2xx HTTP response ends up here, whatever the body holds.
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);

            }
        });
        // Adds a scroll listener on every call. The listener requests further pages through
        // loadNextPage.
        addPagingListener(v);
    }

    /**
     * Loads a fresh result list for a new term. Unlike loadNextPage, it replaces the field list
     * instead of appending to it.
     */
    public void loadMore(String q, String skip, View v) {
        // This uses the small bottom progress indicator rather than the full-screen overlay. It is
        // hidden again at the end of onResponse and in onFailure, but not when the fragment is
        // detached.
        loadMoreProgress.setVisibility(View.VISIBLE);
        ArrayList<Account> list;
        list = tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        ArrayList<String> listAdapterIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            listAdapterIds.add("" + list.get(i).getId());
        }
        Call<AccountsResponse> response = RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(
                loginResponse.getUser().getApiSessionId(), q, skip, "25", TextUtils.join(",", listAdapterIds)
        );
        response.enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, retrofit2.Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SelectUsersDialog.this.skip = response.body().getSkip();

                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " users");
                        // A new ArrayList replaces the field, so the previous results are dropped.
                        // The adapter built below holds only the selected accounts plus this page.
                        SelectUsersDialog.this.list = new ArrayList<>();
                        SelectUsersDialog.this.list.addAll(list);
                        SelectUsersDialog.this.list.addAll(response.body().getAccounts());

                        manager = new LinearLayoutManager(getActivity());
                        adapterUsers = new AdapterUsers(SelectUsersDialog.this.list, list, mActivity, btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialog.this, ivBack,rlProgress);

                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterUsers);
                        if (SelectUsersDialog.this.list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }


                    } else {
                        if (response.body().getStatus() == -402) {
                            sessionExpiredDialogBox(getActivity(), tinyDB);
                        } else {
                            if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();

                }
                loadMoreProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                loadMoreProgress.setVisibility(View.GONE);
            }
        });
        // After the first call this returns at once, because the listener is already attached.
        addPagingListener(v);
    }

    /**
     * Fetches the page at the given offset and appends it. The scroll listener calls it only after
     * clearing loading.
     */
    public void loadNextPage(String q, String skip, View v) {

        ArrayList<Account> list;
        list = tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        ArrayList<String> listAdapterIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            listAdapterIds.add("" + list.get(i).getId());
        }
        Call<AccountsResponse> response = RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(
                loginResponse.getUser().getApiSessionId(), q, skip, "25", TextUtils.join(",", listAdapterIds)
        );
        response.enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, retrofit2.Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SelectUsersDialog.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");

                        // The scroll listener showed this bottom indicator, and every branch of
                        // this callback hides it.
                        v.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        // When an adapter already exists, only the new accounts are appended, and
                        // the adapter gets the updated list and showing count. The stored selected
                        // accounts are not added again, and tvSelected keeps its text.
                        if (adapterUsers != null) {
                            SelectUsersDialog.this.list.addAll(response.body().getAccounts());
                            adapterUsers.setItems(SelectUsersDialog.this.list, response.body().getShowing());
                            adapterUsers.notifyDataSetChanged();
                        } else {
                            // Without an adapter, the list is built as in search, with the
                            // selected accounts first.
                            SelectUsersDialog.this.list.addAll(list);
                            SelectUsersDialog.this.list.addAll(response.body().getAccounts());
                            manager = new LinearLayoutManager(getActivity());
                            adapterUsers = new AdapterUsers(SelectUsersDialog.this.list, list, mActivity, btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialog.this, ivBack,rlProgress);

                            rvContacts.setLayoutManager(manager);
                            rvContacts.setAdapter(adapterUsers);
                        }
                        // This re-arms the scroll trigger after a successful page. Errors and
                        // failures re-arm it as well.
                        loading = true;
                        if (SelectUsersDialog.this.list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }


                    } else {
                        if (response.body().getStatus() == -402) {
                            v.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            sessionExpiredDialogBox(getActivity(), tinyDB);
                        } else {
                            if (response.body().getStatus() < 0) {
                                v.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                                errorsDialog(response.body().getMessage(), getActivity());
                            } else {
                                v.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    v.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();

                }
                // This final re-arm covers the error and non-2xx branches. An early return for a
                // detached fragment leaves loading false.
                loading = true;
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                v.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                loading = true;
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Layout manager of the current adapter, reassigned with each new adapter. The scroll listener
     * reads its counts.
     */
    LinearLayoutManager manager;
    /**
     * Scroll measurements that addPagingListener stores for its end-of-list check.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate that allows a single page request at a time. The scroll listener clears it and
     * loadNextPage sets it again.
     */
    boolean loading = true;

    /**
     * Makes addPagingListener attach only one listener, even though both search and loadMore call
     * it.
     */
    private boolean scrollListenerAdded = false;

    private void addPagingListener(View v) {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        // The end is reached when the first visible position plus the number of
                        // visible children covers all items. For example, 25 items with position
                        // 18 first and 7 on screen gives 25 >= 25.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // Cleared before the request, so further scroll events cannot start a
                            // second page request until the response or failure sets it again.
                            loading = false;
                            v.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(getActivity(), v);
                            // skip is the int offset from the last response, turned into a string
                            // for the request.
                            loadNextPage(term, skip + "", v);
                        }
                    }

                }
            }
        });
    }


    /**
     * A non-cancelable prompt shown on status -402. No closes the prompt and this dialog, and Yes
     * logs out and opens Login.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SelectUsersDialog.this.dismiss();

            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // LoggedIn is set to false, and the stored UserData is removed only when the
                // FingerPrintEnabled flag is not set.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                // If a Login activity is already in the task, the activities above it are finished
                // and it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                SelectUsersDialog.this.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shows each message string of a failed response as a row. The dialog can be closed only with
     * OK.
     */
    public void errorsDialog(ArrayList<String> list, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);

        // These locals shadow the fields manager and adapterUsers, so the user list and its paging
        // state stay untouched.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        AdapterErrors adapterUsers = new AdapterErrors(list, context);

        rvErrors.setLayoutManager(manager);
        rvErrors.setAdapter(adapterUsers);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds and shows a non-cancelable progress dialog with a transparent background, using the
     * custom layout and showing loadingText.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String loadingText) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // BadTokenException, which is thrown when the context's window is no longer valid, is
            // swallowed here, and the dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content is replaced after show because the dialog's own creation on the first show
        // installs the default progress layout, which would override an earlier setContentView.
        dialog.setContentView(R.layout.progress_dialog_new);
        ((CustomTextView) dialog.findViewById(R.id.text)).setText(loadingText);
        return dialog;
    }

    public static void hideKeyboard(Activity activity, View view) {
        // Takes the window token from the given view, so the keyboard is hidden for whichever
        // window that view belongs to.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
