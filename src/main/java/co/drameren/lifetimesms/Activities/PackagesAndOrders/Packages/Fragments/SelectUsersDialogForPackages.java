/*
 * A full-screen dialog fragment that lets the user pick accounts from a server-side user list,
 * paging further results in as the list is scrolled. It reads the session id from login data
 * stored in TinyDB and sends it with every hitGetUsers request. search fills the list once when
 * the view is created. loadMore rebuilds the list whenever a query is submitted or cleared.
 * loadNextPage appends the next page and is triggered from a single scroll listener. The fields
 * skip, term, list, manager and loading are shared state that all three request paths and the
 * scroll listener read and update.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments;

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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters.AdapterUsersForPackages;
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
 * Selection checkboxes, the select-all box and the selected counter live in
 * AdapterUsersForPackages, which receives this fragment's views and the fragment itself each time
 * a new adapter is built.
 */
public class SelectUsersDialogForPackages extends DialogFragment {
    public static final String TAG = "contacts_dialog";
    ImageView ivBack;
    RelativeLayout rlProgress;
    TinyDB tinyDB;
    RecyclerView rvContacts;
    LinearLayoutManager manager;
    AdapterUsersForPackages adapterUsers;
    /**
     * Creates the fragment and shows it under TAG, returning the instance so the caller can keep a
     * reference to the dialog it just opened.
     */
    public static SelectUsersDialogForPackages display(FragmentManager fragmentManager) {
        SelectUsersDialogForPackages usersDialog = new SelectUsersDialogForPackages();
        usersDialog.show(fragmentManager, TAG);
        return usersDialog;
    }
    ProgressDialog pd;
    CheckBox cbSelectAll;
    /**
     * Scroll metrics are refreshed on each downward scroll and compared to decide when the bottom
     * of the list has been reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LoginResponse loginResponse;
    View view;
    SearchView svMembers;
    /**
     * The server returns this offset with each successful page, and it is passed back as the
     * filter argument of the next loadNextPage request.
     */
    int skip = 0;
    CustomTextView tvCounter, tvSelected;
    CustomButton btnOk, btnCancel;
    /**
     * Holds the latest search text so that paging requests fired from the scroll listener use the
     * same query as the list on screen.
     */
    String term = "";
    /**
     * Timestamp of the last accepted logout tap, used to ignore a repeat tap within one second.
     */
    public long mLastClickTime = 0;
    ArrayList<Account> list;
    /**
     * True means a new page may be requested. The scroll listener sets it to false before calling
     * loadNextPage, so a second request cannot start while the first is pending.
     */
    boolean loading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is applied in onCreate because a DialogFragment style must be set
        // before its dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.contacts_dialog, container, false);
        // init must run before the progress overlay is shown and listeners are attached, because
        // it assigns rlProgress, the buttons and the other views they use.
        init(view);
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();

        // Starts the first load with an empty term and filter. rlProgress stays visible until
        // search receives any answer.
        search("", "", view);
        return view;
    }

    /**
     * Looks up the views, restores the logged-in user from the JSON stored under "LoginData",
     * styles the search field and wires the query listener.
     */
    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        Gson gson = new Gson();
        String loginData = tinyDB.getString("LoginData");
        // Every request reads the session id from loginResponse, so it must be set before search
        // is called from onCreateView.
        loginResponse = gson.fromJson(loginData, LoginResponse.class);
        rvContacts = view.findViewById(R.id.rvContacts);
        svMembers = view.findViewById(R.id.svMembers);
        tvCounter = view.findViewById(R.id.tvCounter);
        // Reach the SearchView's inner text field to style it
        LinearLayout ll = (LinearLayout) svMembers.getChildAt(0);
        // The child indexes follow the appcompat SearchView layout tree: child 0, then child 2,
        // then child 1, then child 0. If that tree is different, these casts throw
        // ClassCastException.
        LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
        LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll3.getChildAt(0);
        autoComplete.setTextSize(14.0f);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(face);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken from the SearchView, which may not be attached yet at this
        // point in onCreateView.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        tvSelected = view.findViewById(R.id.tvSelected);
        svMembers.setQueryHint("Search users...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Saves the submitted text in the shared term field so that later scroll-triggered
                // pages keep the same query.
                term = query;
                Log.e("term", term + "");
                Log.e("click", "clicked");
                loadMore(term, "", view);

                // Returning false lets the SearchView also perform its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The field is updated on every keystroke, but a request is sent only when the
                // text becomes empty. Clearing the box reloads the unfiltered list, while typing
                // alone does not query the server.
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
        cbSelectAll.setTypeface(face);

    }

    /**
     * Cancel and the back arrow both just dismiss the fragment, discarding any selection made in
     * the adapter.
     */
    private void clickListeners() {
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
     * Initial load. On status 1 it replaces list, rebuilds the layout manager and adapter, and
     * writes both counters; for example, showing 25 of 140 gives "Showing 25 of 140 users" and
     * "Selected 0 of 25 users". Every answered outcome hides rlProgress; the only exception is
     * when the fragment is already detached.
     */
    public void search(String term, String filter, View view) {


        RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(loginResponse.getUser().getApiSessionId(), term, filter, "25", "").enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                // The callback can arrive after the fragment is detached. getActivity() is then
                // null, and both toasts and dialogs would have no context.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        skip = response.body().getSkip();
                        list = response.body().getAccounts();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " users");
                        manager = new LinearLayoutManager(getActivity());
                        adapterUsers = new AdapterUsersForPackages(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialogForPackages.this);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterUsers);
                        rlProgress.setVisibility(View.GONE);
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

                    Toast.makeText(getActivity(), "Internal server error.",
                            Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                Toast.makeText(getActivity(), "Can't connect to server.",
                        Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Called as soon as the request is enqueued, not when its answer arrives. The guard flag
        // in addPagingListener makes repeated calls harmless.
        addPagingListener(view);
    }

    /**
     * Same request and list rebuild as search, but it never touches rlProgress. A new query
     * therefore replaces the list in place without showing the full-screen overlay.
     */
    public void loadMore(String term, String filter, View view) {


        RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(loginResponse.getUser().getApiSessionId(), term, filter, "25", "").enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " users");
                        // The adapter and list are replaced rather than appended to, so the list
                        // returns to the first page of the new term and any earlier selection is
                        // lost.
                        list = response.body().getAccounts();

                        manager = new LinearLayoutManager(getActivity());
                        adapterUsers = new AdapterUsersForPackages(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialogForPackages.this);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterUsers);

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(getActivity(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), getActivity());
                    }
                } else {

                    Toast.makeText(getActivity(), "Internal server error.",
                            Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                Toast.makeText(getActivity(), "Can't connect to server.",
                        Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener(view);
    }

    /**
     * Fetches the page for the current term, passing the skip value received earlier. On success
     * it appends to the existing list, or builds a new adapter if none exists yet. The small
     * loadMoreProgress indicator is hidden on every outcome that reaches the UI.
     */
    public void loadNextPage(String term, String filter, View view) {


        RetrofitClass.getInstance().getWebRequestsInstance().hitGetUsers(loginResponse.getUser().getApiSessionId(), term, filter, "25", "").enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // Re-enables paging as soon as any answer is handled, whether it succeeds or
                // fails, so the next scroll to the bottom can request again.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " users");
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterUsers != null) {


                            // list is the same object the adapter was built with. setItems and
                            // notifyDataSetChanged make the adapter show the appended rows and the
                            // new showing count.
                            list.addAll(response.body().getAccounts());
                            adapterUsers.setItems(list, response.body().getShowing());
                            adapterUsers.notifyDataSetChanged();

                        } else {
                            list = response.body().getAccounts();
                            manager = new LinearLayoutManager(getActivity());
                            adapterUsers = new AdapterUsersForPackages(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), SelectUsersDialogForPackages.this);
                            rvContacts.setLayoutManager(manager);
                            rvContacts.setAdapter(adapterUsers);
                        }

                        loading = true;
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
                    Toast.makeText(getActivity(), "Internal server error.",
                            Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
                loading = true;
                view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Can't connect to server.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Ensures only one scroll listener is attached even though search and loadMore each call
     * addPagingListener.
     */
    private boolean scrollListenerAdded = false;

    private void addPagingListener(View view) {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        // The listener reads the manager field on each scroll rather than a captured copy. It
        // therefore keeps working after loadMore or search replaces the layout manager.
        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward or horizontal scrolling never
                // triggers a page request.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    // The loading flag is cleared before the request and set back to true
                    // when loadNextPage gets any answer or fails.
                    if (loading) {
                        Log.e("end", "last element ");

                        // Fires when the last item is on screen. For example, with 10 visible rows
                        // starting at position 15 out of 25 items, 10 + 15 = 25 is at least 25, so
                        // the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            loading = false;
                            view.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(getActivity(), view);
                            loadNextPage(term, skip + "", view);


                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a modal that cannot be cancelled with back or an outside tap. No closes it and this
     * fragment; Yes logs the user out and opens the Login screen.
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
            public void onClick(View v) {
                dialog.dismiss();
                dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are ignored, so a quick double tap
                // cannot start Login twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {

                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tinyDB.putBoolean("LoggedIn", false);
                // Stored user data is kept when fingerprint login is enabled and removed
                // otherwise.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing Login instance in
                // the task instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists each server error message in a RecyclerView inside a modal dialog. Only its OK button
     * closes the dialog, and the fragment behind it stays open.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);

        CustomButton btnOk = (CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView) dialog.findViewById(R.id.rvErrors);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
        AdapterErrors adapter = new AdapterErrors(errors, context);
        rvErrors.setLayoutManager(manager);
        rvErrors.setAdapter(adapter);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog is shown before setContentView so the custom layout replaces the default progress
     * view of the shown window. A BadTokenException from show, raised when the context's window is
     * no longer valid, is swallowed and setup continues.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView text = (CustomTextView) dialog.findViewById(R.id.text);
        text.setText(msg);
        return dialog;
    }


    /**
     * Hides the soft keyboard attached to the given view's window. The scroll listener calls it
     * before loading a page so the keyboard does not cover the growing list.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
