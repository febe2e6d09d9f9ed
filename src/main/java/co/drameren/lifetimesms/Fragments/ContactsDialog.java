/*
 * Shows a full-screen dialog listing members fetched from the web service 25 at a time, with
 * search and endless scrolling. onCreateView calls init, then clickListeners, then search with an
 * empty term, which builds the first adapter. Submitting a query, or clearing it, calls loadMore,
 * which replaces the list. Scrolling to the bottom calls loadNextPage, which appends to it. These
 * methods share list, adapterMembers, manager, skip, term, the loading flag and pageCall. A status
 * of -402 in any reply opens the session-expired dialog, and any other negative status opens the
 * errors dialog.
 */
package co.drameren.lifetimesms.Fragments;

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
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.AdapterMembers;
import co.drameren.lifetimesms.Models.Datum;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.MembersResponse;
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
 * Each reply rebuilds the counter texts from the server's showing and total values. search and
 * loadMore also reset the selected text to 0, but loadNextPage leaves it alone.
 */
public class ContactsDialog extends DialogFragment {
    View view;
    CustomButton btnCancel, btnOk;
    TinyDB tinyDB;
    RelativeLayout rlProgress;
    private CustomTextView tvNoResultsFound;
    /**
     * Holds the rows on screen. search and loadMore replace it with each reply's data, and
     * loadNextPage appends to it. The empty-results text is decided from its size after every
     * reply.
     */
    ArrayList<Datum> list;
    RecyclerView rvContacts;
    LinearLayoutManager manager;
    AdapterMembers adapterMembers;
    SearchView svMembers;
    public static final String TAG = "contacts_dialog";
    CustomTextView tvCounter, tvSelected;
    /**
     * Offset for the next page. It is taken from getSkip of every successful reply, and the scroll
     * listener sends it as a string.
     */
    int skip = 0;
    /**
     * Latest query text, updated on every change and submit. loadNextPage reuses it so later pages
     * match the current search.
     */
    String term = "";
    /**
     * Time in elapsedRealtime milliseconds of the last accepted Yes click in the session-expired
     * dialog.
     */
    public long mLastClickTime = 0;
    ImageView ivBack;
    CheckBox cbSelectAll;
    /**
     * Recomputed from the layout manager on each downward scroll to decide whether the end of the
     * list is visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True means a next-page request may start. The scroll listener sets it to false when a
     * request starts, and every reply or failure in loadNextPage sets it back.
     */
    boolean loading = true;
    LoginResponse loginResponse;
    ProgressDialog pd;
    /**
     * Latest next-page call. loadMore cancels it, so a page for the old query does not get
     * appended to the new results.
     */
    Call<MembersResponse> pageCall;

    /**
     * Creates the fragment and shows it under TAG. show commits a fragment transaction, so the
     * view may not exist yet when this returns.
     */
    public static ContactsDialog display(FragmentManager fragmentManager) {
        ContactsDialog exampleDialog = new ContactsDialog();
        exampleDialog.show(fragmentManager, TAG);
        return exampleDialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is set here because the style must be in place before the dialog
        // is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.contacts_dialog, container, false);
        init(view);
        // The overlay stays up until the first search reply or failure hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // The first load uses an empty term and an empty skip.
        search("", "", view);
        return view;

    }

    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);
        tvNoResultsFound = view.findViewById(R.id.tvNoResultsFound);
        // Loaded once and applied to the search text field and the select-all checkbox.
        Typeface tfTelenor = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        Gson gson = new Gson();
        // The API session id for every request is read from the LoginData JSON that TinyDB holds.
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvContacts = view.findViewById(R.id.rvContacts);
        svMembers = view.findViewById(R.id.svMembers);
        tvCounter = view.findViewById(R.id.tvCounter);
        // Reach the SearchView's inner text field to style it
        LinearLayout searchView = (LinearLayout) svMembers.getChildAt(0);
        // The child indexes 0, 2, 1 and 0 follow the appcompat SearchView's internal view layout.
        // If that layout differs, these casts fail.
        LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(2);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout2.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(tfTelenor);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard down when the dialog opens.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        tvSelected = view.findViewById(R.id.tvSelected);
        svMembers.setQueryHint("Search contacts...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query reloads from the first page through loadMore. Returning false
                // lets the SearchView do its default submit handling.
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "", view);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                // Typing alone does not search. Only clearing the field reloads the unfiltered
                // list, so results change only on submit or on clear.
                if (term.equals("")) {
                    loadMore(term, "", view);
                }
                return false;
            }
        });
        btnOk = view.findViewById(R.id.btnOk);
        btnCancel = view.findViewById(R.id.btnCancel);
        cbSelectAll = view.findViewById(R.id.cbSelectAll);
        cbSelectAll.setTypeface(tfTelenor);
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
        // getDialog is null when the fragment is not shown as a dialog. Setting the layout after
        // super.onStart stretches the window to full width and height.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Loads the first page and installs a new layout manager and adapter. rlProgress is hidden on
     * every outcome. The paging listener is attached once.
     */
    public void search(String term, String skip, View view) {
        Call<MembersResponse> getMembers = RetrofitClass.getInstance().getWebRequestsInstance().hitGetMembers(loginResponse.getUser().getApiSessionId(), term, skip, "25");
        getMembers.enqueue(new Callback<MembersResponse>() {
            @Override
            public void onResponse(Call<MembersResponse> call, Response<MembersResponse> response) {
                // A null activity means the fragment is detached, so the callback stops before
                // touching any views.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // Qualified with ContactsDialog.this because the skip parameter hides the
                        // field.
                        ContactsDialog.this.skip = response.body().getSkip();
                        list = response.body().getData();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " contacts");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " contacts");
                        manager = new LinearLayoutManager(getActivity());
                        // The adapter is given btnOk, cbSelectAll, tvSelected, the showing count
                        // and this fragment along with the rows.
                        adapterMembers = new AdapterMembers(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), ContactsDialog.this);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterMembers);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        if (response.body().getStatus() == -402) {
                            sessionExpiredDialogBox(getActivity(), tinyDB);
                            rlProgress.setVisibility(View.GONE);
                        } else if (response.body().getStatus() < 0) {
                            errorsDialog(response.body().getMessage(), getActivity());
                            rlProgress.setVisibility(View.GONE);
                        }
                        // Also covers non-1 statuses that are not negative; these hide the overlay
                        // without showing any message.
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // After a failed or error reply, list keeps its earlier value, so the empty text
                // reflects the last good result or the empty list made in init.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MembersResponse> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Runs right after enqueue, not when the reply arrives. scrollListenerAdded makes only the
        // first call add a listener.
        addPagingListener(view);

    }

    /**
     * Used for a new or cleared query. A blocking "Searching.." dialog covers the screen until the
     * reply arrives. Any pending page call is cancelled, and loading is restored so scrolling can
     * request pages for the new results.
     */
    public void loadMore(String term, String skip, View view) {
        pd = createProgressDialog(getActivity(), "Searching..");
        if (pageCall != null) {
            pageCall.cancel();
            loading = true;
        }
        Call<MembersResponse> getMembers = RetrofitClass.getInstance().getWebRequestsInstance().hitGetMembers(loginResponse.getUser().getApiSessionId(), term, skip, "25");
        getMembers.enqueue(new Callback<MembersResponse>() {
            @Override
            public void onResponse(Call<MembersResponse> call, Response<MembersResponse> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        ContactsDialog.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " contacts");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " contacts");
                        // Unlike loadNextPage, this replaces the list, so a new query starts from its
                        // first page.
                        list = response.body().getData();
                        manager = new LinearLayoutManager(getActivity());
                        adapterMembers = new AdapterMembers(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), ContactsDialog.this);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterMembers);
                    } else {
                        if (response.body().getStatus() == -402) {
                            sessionExpiredDialogBox(getActivity(), tinyDB);
                        } else if (response.body().getStatus() < 0) {
                            errorsDialog(response.body().getMessage(), getActivity());
                        }
                    }
                    // The progress dialog is dismissed on every reply path and in onFailure, so it
                    // never stays up.
                    pd.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MembersResponse> call, Throwable t) {
                if (getActivity() == null) return;
                t.printStackTrace();
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
        addPagingListener(view);
    }

    /**
     * Requests the page that starts at skip and appends it. The call is stored in pageCall so
     * loadMore can cancel it. The scroll listener shows loadMoreProgress before calling this, and
     * every reply path hides it again.
     */
    public void loadNextPage(String term, String skip, View view) {
        Call<MembersResponse> getMembers = RetrofitClass.getInstance().getWebRequestsInstance().hitGetMembers(loginResponse.getUser().getApiSessionId(), term, skip, "25");
        pageCall = getMembers;
        getMembers.enqueue(new Callback<MembersResponse>() {
            @Override
            public void onResponse(Call<MembersResponse> call, Response<MembersResponse> response) {
                if (getActivity() == null) return;
                // Resetting loading to true at the start and at the end of a success lets the next
                // scroll to the bottom ask for another page.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        ContactsDialog.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " contacts");
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // adapterMembers is null only if no earlier reply built one. In that case
                        // this page becomes the whole list.
                        if (adapterMembers != null) {
                            list.addAll(response.body().getData());
                            // The adapter gets the grown list and the new showing count, and is
                            // then notified of the change.
                            adapterMembers.setItems(list, response.body().getShowing());
                            adapterMembers.notifyDataSetChanged();
                        } else {
                            list = response.body().getData();
                            manager = new LinearLayoutManager(getActivity());
                            adapterMembers = new AdapterMembers(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), ContactsDialog.this);
                            rvContacts.setLayoutManager(manager);
                            rvContacts.setAdapter(adapterMembers);
                        }
                        loading = true;
                    } else {
                        if (response.body().getStatus() == -402) {
                            view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            sessionExpiredDialogBox(getActivity(), tinyDB);
                        } else if (response.body().getStatus() < 0) {
                            view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            errorsDialog(response.body().getMessage(), getActivity());
                        }
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // A page with no rows leaves earlier rows in list, so the empty text shows only if
                // nothing has loaded at all.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MembersResponse> call, Throwable t) {
                if (getActivity() == null) return;
                t.printStackTrace();
                loading = true;
                view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                // loadMore's cancel ends here. The spinner is hidden and loading is reset, but no
                // error toast is shown for a cancelled call.
                if (call.isCanceled()) return;
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Guards addPagingListener, which search and each loadMore call, so the RecyclerView gets just
     * one scroll listener.
     */
    private boolean scrollListenerAdded = false;

    private void addPagingListener(View view) {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Upward scrolls and layout passes with dy of 0 never start a request.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    // This flag lets only one page request run at a time. Any reply or failure in
                    // loadNextPage sets it back to true.
                    if (loading) {
                        Log.e("end", "last element ");
                        // For example, with 25 items, first visible position 16 and 9 visible
                        // children, 16 + 9 = 25 >= 25, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request so that further onScrolled calls skip it
                            // until loadNextPage gets a reply.
                            loading = false;
                            //REQUEST NEXT PAGE
                            view.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(getActivity(), view);
                            // Sends the current term and the skip from the latest reply, so each
                            // page continues where the previous one ended.
                            loadNextPage(term, "" + skip, view);
                        }
                    }
                }
            }
        });
    }

    /**
     * This dialog cannot be cancelled, so the user must choose. No closes both dialogs. Yes logs
     * out and opens the Login screen.
     */
    public void sessionExpiredDialogBox(Context c, TinyDB tinyDB) {
        final Dialog dailog = new Dialog(c);
        dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailog.setCancelable(false);
        dailog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = dailog.findViewById(R.id.btnYes);
        CustomButton btnNo = dailog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailog.dismiss();
                dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the
                // second click is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tinyDB.putBoolean("LoggedIn", false);
                // UserData is removed only when the stored FingerPrintEnabled boolean is false.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled))
                    tinyDB.remove("UserData");
                Intent intent = new Intent(c, Login.class);
                // CLEAR_TOP removes activities above an existing Login instance in the task
                // instead of stacking another one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Uses the fragment's startActivity, so this needs the fragment to still be
                // attached when Yes is tapped.
                startActivity(intent);
                dailog.dismiss();
                dismiss();
            }
        });
        dailog.show();
    }

    /**
     * Lists every message from the reply through AdapterErrors. Because the dialog cannot be
     * cancelled, only OK closes it.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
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
     * Builds the blocking spinner dialog that loadMore uses. The caller must dismiss the returned
     * dialog.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            // A BadTokenException, thrown when the context's window can no longer host a dialog,
            // is swallowed. The dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom progress layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after show so that it replaces the layout the ProgressDialog installs while showing.
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView dialogText = dialog.findViewById(R.id.text);
        dialogText.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard using the given view's window token. The scroll listener calls it
     * before loading a page.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
