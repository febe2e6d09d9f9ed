/*
 * Shows a full-screen dialog listing the user's groups from the server, with search and paging as
 * the list is scrolled. onCreateView builds the views and calls search for the first page. Search
 * text goes through loadMore, which increments requestGeneration and replaces the list and
 * adapter. Scrolling to the bottom calls loadNextPage, which appends a page. The fields skip,
 * term, list, manager, adapterMembers and loading are shared by the three request methods and the
 * scroll listener, and requestGeneration lets loadNextPage drop a page that arrives after a newer
 * loadMore started.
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
import co.drameren.lifetimesms.Adapters.AdapterGroups;
import co.drameren.lifetimesms.Models.GetGroupsResponse;
import co.drameren.lifetimesms.Models.GroupsDatum;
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

public class GroupsDialog extends DialogFragment {
    public static final String TAG = "group_dialog";
    RecyclerView rvContacts;
    CustomTextView tvCounter, tvSelected;
    ProgressDialog pd;
    SearchView svMembers;
    ArrayList<GroupsDatum> list;
    RelativeLayout rlProgress;
    AdapterGroups adapterMembers;
    CustomButton btnCancel, btnOk;
    ImageView ivBack;
    CheckBox cbSelectAll;
    TinyDB tinyDB;
    private CustomTextView tvNoResultsFound;
    View view;
    LoginResponse loginResponse;
    /**
     * Offset taken from the last successful response; the scroll listener sends it back as the
     * skip argument of the next page request.
     */
    int skip = 0;
    LinearLayoutManager manager;
    /**
     * True means a new page may be requested. The constructor sets it true, the scroll listener
     * clears it before each loadNextPage, and loadNextPage's callbacks set it back.
     */
    boolean loading;
    /**
     * Read from manager on every downward scroll to decide whether the last row is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Latest query text; loadNextPage is given this value so that appended pages match the search
     * currently shown.
     */
    String term = "";
    /**
     * Incremented only by loadMore; loadNextPage captures it at enqueue time to detect that a
     * newer replacement request has started since.
     */
    int requestGeneration;
    /**
     * Kept so addPagingListener can remove the previous listener before attaching a new one,
     * leaving exactly one paging listener on rvContacts.
     */
    RecyclerView.OnScrollListener scrollListener;
    /**
     * Time of the last accepted Yes click in the session-expired dialog; clicks less than 1000 ms
     * after it are ignored.
     */
    public long mLastClickTime = 0;


    public GroupsDialog() {
        // Required empty public constructor
        loading = true;
    }

    /**
     * Creates the dialog, shows it under TAG and returns the instance so the caller can keep a
     * reference.
     */
    public static GroupsDialog display(FragmentManager fragmentManager) {
        GroupsDialog exampleDialog = new GroupsDialog();
        exampleDialog.show(fragmentManager, TAG);
        return exampleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the style must be set before the dialog is created for it to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.local_contacts_dialog, container, false);
        init(view);
        // The overlay stays visible until the callback of the first search request hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // First page: empty search text and empty skip. The view is passed on for the paging
        // listener and the load-more spinner.
        search("", "", view);
        return view;
    }

    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);
        tvNoResultsFound = view.findViewById(R.id.tvNoResultsFound);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        String user = tinyDB.getString("LoginData");
        Gson gson = new Gson();
        // The stored login JSON is parsed once here, and all three request methods read the API
        // session id from it.
        loginResponse = gson.fromJson(user, LoginResponse.class);
        rvContacts = view.findViewById(R.id.rvContacts);
        svMembers = view.findViewById(R.id.svMembers);
        tvCounter = view.findViewById(R.id.tvCounter);
        // Reach into the SearchView's internal layout to style its text field
        LinearLayout searchBar = (LinearLayout) svMembers.getChildAt(0);
        // The child indexes and casts assume the SearchView's internal view order; any other order
        // fails at runtime with a ClassCastException or NullPointerException.
        LinearLayout searchPlate = (LinearLayout) searchBar.getChildAt(2);
        LinearLayout editText = (LinearLayout) searchPlate.getChildAt(1);
        AutoCompleteTextView searchText = (AutoCompleteTextView) editText.getChildAt(0);
        searchText.setTextSize(14);
        searchText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchText.setTypeface(font);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        tvSelected = view.findViewById(R.id.tvSelected);
        svMembers.setQueryHint("Search groups...");

        // Submit always reloads with the typed term. A text change reloads only when the text
        // becomes empty, so typing sends no request per keystroke and clearing the box restores
        // the unfiltered list. Returning false leaves the default SearchView handling in place.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click","clicked");
                loadMore(term, "", view);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                Log.e("term", "" + term);
                Log.e("click","clicked");
                if (term.equals("")){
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

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is used embedded rather than shown as a dialog.
        // The window layout is set here, after super.onStart, so it overrides the default dialog
        // size with full width and height.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Loads the first page and replaces list, manager and adapter. It does not touch
     * requestGeneration. Every branch of onResponse hides rlProgress, except the early return when
     * the fragment has no activity.
     */
    public void search(String s, String skip, View view) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroups(loginResponse.getUser().getApiSessionId(), s, skip, "25").enqueue(new Callback<GetGroupsResponse>() {
            @Override
            public void onResponse(Call<GetGroupsResponse> call, Response<GetGroupsResponse> response) {
                // The response can arrive after the fragment is detached; returning here keeps the
                // callback from touching views or showing dialogs without an activity.
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    if (response.body().getStatus() == 1) {

                        // The server decides the next offset; it is stored rather than computed
                        // locally.
                        GroupsDialog.this.skip = response.body().getSkip();
                        list = response.body().getGroupsData();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " groups");
                        // A new adapter starts with nothing selected, so the selection counter is
                        // reset to 0 of the count being shown.
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " groups");
                        manager = new LinearLayoutManager(getActivity());
                        // The adapter receives the OK button, the select-all box, the
                        // selected-count label and this fragment, together with the shown count.
                        adapterMembers = new AdapterGroups(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), GroupsDialog.this);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterMembers);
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
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }

                // Runs after every branch. When the request failed, list still holds the earlier
                // results, so the empty-state label reflects them.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<GetGroupsResponse> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // The paging listener is attached right after enqueueing, without waiting for the
        // response, and replaces any listener from an earlier call.
        addPagingListener(view);
    }

    /**
     * Same request and handling as search, but used for search text. It first increments
     * requestGeneration so any page request still in flight is discarded, and it leaves rlProgress
     * untouched.
     */
    public void loadMore(String s, String skip, View view) {
        requestGeneration++;

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroups(loginResponse.getUser().getApiSessionId(), s, skip, "25").enqueue(new Callback<GetGroupsResponse>() {
            @Override
            public void onResponse(Call<GetGroupsResponse> call, Response<GetGroupsResponse> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    if (response.body().getStatus() == 1) {

                        GroupsDialog.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " groups");
                        tvSelected.setText("Selected 0 of " + response.body().getShowing() + " groups");
                        list = response.body().getGroupsData();
                        manager = new LinearLayoutManager(getActivity());
                        adapterMembers = new AdapterGroups(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), GroupsDialog.this);
                        rvContacts.setLayoutManager(manager);
                        rvContacts.setAdapter(adapterMembers);

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(getActivity(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), getActivity());
                    }

                } else {
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                }

                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<GetGroupsResponse> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener(view);
    }




    /**
     * Requests the page after skip and appends it to list. The generation captured below ties the
     * response to the list that was current when the request was sent.
     */
    public void loadNextPage(String s, String skip, View view) {

        final int generation = requestGeneration;
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroups(loginResponse.getUser().getApiSessionId(), s, skip, "25").enqueue(new Callback<GetGroupsResponse>() {
            @Override
            public void onResponse(Call<GetGroupsResponse> call, Response<GetGroupsResponse> response) {
                // Set before the activity and generation checks, so paging is re-armed even when
                // the response is dropped.
                loading = true;
                if (getActivity() == null) return;
                // Example: a page request captures generation 2, then the user submits a search
                // and requestGeneration becomes 3. The page belongs to the old term, so appending
                // it would mix results; only the spinner is hidden.
                if (generation != requestGeneration) {
                    view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body().getStatus() == 1) {
                        GroupsDialog.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " groups");
                        view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterMembers != null) {
                            // Appends the page to the shared list and hands it to the adapter with
                            // the new shown count before redrawing.
                            list.addAll(response.body().getGroupsData());
                            adapterMembers.setItems(list, response.body().getShowing());
                            adapterMembers.notifyDataSetChanged();
                        } else {
                            // Reached only when no adapter exists yet; the page then becomes the
                            // whole list, as in search.
                            list = response.body().getGroupsData();
                            manager = new LinearLayoutManager(getActivity());
                            adapterMembers = new AdapterGroups(list, getActivity(), btnOk, cbSelectAll, tvSelected, response.body().getShowing(), GroupsDialog.this);
                            rvContacts.setLayoutManager(manager);
                            rvContacts.setAdapter(adapterMembers);
                        }
                        // Keeps paging armed after a page has been applied.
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
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                }

                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<GetGroupsResponse> call, Throwable t) {
                t.printStackTrace();
                // Re-armed on failure as well, so the next downward scroll can retry the same
                // skip.
                loading = true;
                if (getActivity() == null) return;
                view.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each call replaces the scroll listener previously attached to rvContacts.
     */
    private void addPagingListener(View view) {

        if (scrollListener != null) {
            rvContacts.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can start a page load.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        // Example: 10 rows on screen, the first visible at position 15, and 25
                        // items in total gives 10 + 15 = 25 >= 25, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request so further scroll events do not start a
                            // second page. loadNextPage sets it back to true once the request
                            // completes, whatever the outcome.
                            loading = false;
                            view.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            // Closes the soft keyboard from a search in progress before the list
                            // grows.
                            hideKeyboard(getActivity(), view);
                            // Uses the current term and the server-supplied offset, converted to a
                            // string as the request takes it.
                            loadNextPage(term, "" + skip, view);
                        }
                    }
                }
            }
        };
        rvContacts.addOnScrollListener(scrollListener);

    }

    /**
     * Shows a non-cancelable prompt after a -402 status. No closes the prompt and this fragment.
     * Yes logs the user out and opens Login.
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
            public void onClick(View view) {
                dialog.dismiss();
                dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: accepted clicks at 5000 ms and 5600 ms differ by 600, which is less
                // than 1000, so the second click returns here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks the user logged out. The stored UserData is removed only when the
                // fingerprint flag is not set, so fingerprint login can still use it.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent i = new Intent(context, Login.class);
                // CLEAR_TOP brings an existing Login instance forward and finishes the activities
                // above it in the task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                dialog.dismiss();
                // The prompt and this dialog fragment are both dismissed after Login is started.
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lists the server's error messages in a RecyclerView. The dialog is not cancelable, so only
     * the OK button closes it.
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Builds a borderless progress dialog with a message. show() runs before setContentView, and a
     * BadTokenException from show is caught and ignored; the dialog is still configured and
     * returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView text = dialog.findViewById(R.id.text);
        text.setText(message);
        return dialog;
    }

    /**
     * Uses the window token of the given view, so that view must be attached to a window; the
     * activity is used only to reach the input method service.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
