/*
 * Shows a paged, searchable list of voice recordings fetched from the server and plays them
 * through a player view whose playlist is built from the same voices as the rows. search loads the
 * first page on start and after a create, loadMore replaces the rows for a query, and loadNextPage
 * appends later pages when a single scroll listener sees the end of the list, sending the
 * server-supplied skip offset and the current term. The fields list, jcAudios, showing, total,
 * skip and loading carry state between these asynchronous callbacks, so rows, playlist and counter
 * are updated together in each one. Tapping a row's hidden swipe action and confirming deletes the
 * voice on the server and then locally, while lifecycle callbacks pause or release the player.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments.CreateVoiceDialog;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.Voice;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.VoicesResponse;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.SwipeHolder;
import co.drameren.lifetimesms.Utils.SwipeOnItemTouchAdapter;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.codekidlabs.storagechooser.StorageChooser;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the player's listener interfaces because every initPlaylist call passes this
 * activity, so path errors, player errors and time ticks arrive here.
 */
public class Audios extends BaseActivity implements OnInvalidPathListener, JcPlayerManagerListener {

    private static final String TAG = Audios.class.getSimpleName();
    ImageView ivBack;
    TinyDB tinyDB;
    RelativeLayout rlProgress;
    private AudioAdapter audioAdapter;
    ArrayList<Voice> list;
    LoginResponse loginResponse;
    ImageView ivCreateAccount;
    /**
     * Scroll measurements written by the paging listener on each downward scroll and compared to
     * detect that the last row is on screen.
     */
    int pastVisiblesItems ;
    int totalItemCount ,visibleItemCount;
    SearchView svMembers;

    private CustomTextView tvNoResultsFound;
    private RecyclerView recyclerView;
    private RecyclerView.OnItemTouchListener swipeListener;
    LinearLayoutManager layoutManager;
    String filePath = "";
    Uri fileUri = null;
    CustomTextView tvCounter;
    ProgressDialog pd;
    /**
     * Storage permissions checked one at a time by permissionAccess, read before write.
     */
    String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code passed to requestPermissions for both storage permissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Offset for the next page; each successful response overwrites it with the server's skip, and
     * the scroll listener sends it as a string.
     */
    int skip = 0;
    /**
     * Static, so it is shared by every instance of this screen and outlives a single activity.
     */
    public static boolean isFromUpdate = false;
    public long mLastClickTime = 0;
    /**
     * Current search text; the paging listener sends it with each next-page request, so later
     * pages follow the active query.
     */
    String term = "";
    /**
     * Gate for paging: the scroll listener clears it before requesting a page and every
     * loadNextPage outcome sets it back, so only one page request runs at a time.
     */
    boolean loading =true;
    private JcPlayerView player;
    /**
     * Set on every adapter this screen builds, whether by search or by a later page.
     */
    private final AudioAdapter.OnItemClickListener playOnClick = new AudioAdapter.OnItemClickListener() {
        // Plays the playlist entry at the row's position, so row order must match the playlist
        // order for the right voice to play.
        @Override
        public void onItemClick(int position) {
            player.playAudio(player.getMyPlaylist().get(position));
        }

        // Edit taps only pause playback, through the activity's own onPause.
        @Override
        public void onItemEditClick(int position) {
            onPause();
        }

        @Override
        public void onSongItemDeleteClicked(int position) {
        }
    };
    /**
     * Counts reported by the server and shown as "Showing X of Y voices"; deleteItem lowers both
     * by one locally.
     */
    int showing = 0;
    int total = 0 ;
    /**
     * Playlist entries built alongside list, one per voice in the same order, so an index into one
     * points at the same voice in the other.
     */
    ArrayList<JcAudio> jcAudios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        recyclerView = findViewById(R.id.recyclerView);
        player = findViewById(R.id.jcplayer);
        // init must run before search because search reads loginResponse and the views that init
        // looks up.
        init();
        clickListeners();
        // Empty term and empty skip ask the server for the first page of all voices.
        search("","");
    }

    @Override
    protected void onStop() {
        // Playback stops when the screen is no longer visible.
        player.pause();
        super.onStop();
    }

    @Override
    public void onPause() {

        // Other methods in this class call onPause directly to pause playback, which also runs the
        // base class's onPause.
        player.pause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The player is released after the base teardown, and no other method here uses it
        // afterwards.
        super.onDestroy();
        player.kill();
    }

    //Override player listener methods below:

    @Override
    public void onPreparedAudio(final JcStatus jcStatus) {
    }

    @Override
    public void onCompletedAudio() {
    }

    @Override
    public void onPaused(JcStatus jcStatus) {
    }

    @Override
    public void onContinueAudio(JcStatus jcStatus) {
    }

    @Override
    public void onPlaying(JcStatus jcStatus) {
    }

    @Override
    public void onStopped(JcStatus jcStatus) {
    }


    /**
     * Called for an audio whose URL the player cannot load; the title shows which row failed.
     */
    @Override
    public void onPathError(JcAudio jcAudio) {
        Toast.makeText(this, jcAudio.getTitle() + " is not playing due to corrupted file.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimeChanged(JcStatus jcStatus) {
        // Each time tick from the player refreshes the matching row's progress.
        updateProgress(jcStatus);
    }

    @Override
    public void onJcpError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
    }
    /**
     * The adapter receives the played fraction rather than the remaining one.
     */
    private void updateProgress(final JcStatus jcStatus) {
        Log.d(TAG, "Song duration = " + jcStatus.getDuration()
                + "\n song position = " + jcStatus.getCurrentPosition());
        // The adapter and its views are touched only on the UI thread; runOnUiThread runs the
        // block at once if already there, otherwise posts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Remaining fraction: for a duration of 200000 and position 50000 this is 150000 /
                // 200000 = 0.75, so the adapter gets 1 - 0.75 = 0.25. The cast makes the division
                // float, so a duration of 0 yields NaN instead of throwing.
                float progress = (float) (jcStatus.getDuration() - jcStatus.getCurrentPosition()) / jcStatus.getDuration();
                audioAdapter.updateProgress(jcStatus.getJcAudio(), 1 - progress);
            }
        });

    }


    /**
     * str is the search term and skip the offset as a string; every request asks for pages of 25.
     * The response replaces the rows and the playlist rather than appending.
     */
    public void search(String str,String skip)
    {
        // The session id comes from the login data that init read from storage.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetVoices(loginResponse.getUser().getApiSessionId(), str, skip,"25").enqueue(new retrofit2.Callback<VoicesResponse>() {
            @Override
            public void onResponse(Call<VoicesResponse> call, Response<VoicesResponse> response)
            {
                if (response.isSuccessful())
                {


                    // Status 1 is success, -402 an expired session, any other negative value an
                    // error with messages; other values only hide the spinner.
                    if (response.body().getStatus() == 1)
                    {

                        // The offset returned by the server is the skip that addPagingListener sends for the
                        // next page.
                        Audios.this.skip = response.body().getSkip();
                       // The server's voice list replaces the previous page; the swipe listener
                       // reads this field at click time, so it always sees the current rows.
                       list = new ArrayList<>();
                         list = response.body().getVoices();
                        showing = response.body().getShowing();
                        total = response.body().getTotal();
                        tvCounter.setText("Showing "+showing+" of "+total
                                +" voices");


                        // When the page is empty, no adapter is rebuilt. An existing adapter and the
                        // playlist are emptied instead.
                        if (response.body().getVoices().size() > 0)
                        {

                            jcAudios = new ArrayList<>();
                            for(int i = 0; i < response.body().getVoices().size();i++) {
                                // Each playable URL is the portal's voice folder followed by the
                                // voice's stored path.
                                final String path=RetrofitClass.portalUrl("public/asset/files/voices/")+response.body().getVoices().get(i).getPath();
                               Log.e("path",path);
                               jcAudios.add(JcAudio.createFromURL(response.body().getVoices().get(i).getTitle(),path));
                            }
                            // The playlist is set before the adapter is built, because the adapter
                            // takes player.getMyPlaylist() as its audio list.
                            player.initPlaylist(jcAudios, Audios.this);
                            audioAdapter = new AudioAdapter(player.getMyPlaylist(),list,Audios.this,response.body().getShowing());
                            audioAdapter.setOnItemClickListener(playOnClick);
                            // A fresh layout manager is stored in the field, which the paging
                            // listener reads, so paging measures the manager now attached.
                            layoutManager = new LinearLayoutManager(Audios.this,LinearLayoutManager.VERTICAL,false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(audioAdapter);




                            // Removing the previous swipe listener keeps only one attached;
                            // otherwise each reload would add another and one tap on a hidden
                            // action would open several delete dialogs.
                            if (swipeListener != null) {
                                recyclerView.removeOnItemTouchListener(swipeListener);
                            }
                            swipeListener = new SwipeOnItemTouchAdapter(Audios.this, recyclerView, layoutManager) {
                                @Override
                                public void onItemClick(int position) {
                                }

                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int position) {
                                    // The voice id is read from list at the tapped position, so
                                    // list and rows must share indexes.
                                    String id = "" + list.get(position).getId();
                                    deleteConfirmationDialog(id, position);

                                    // The row slides back whether or not the deletion is later
                                    // confirmed.
                                    holder.reset();
                                }
                            };
                            recyclerView.addOnItemTouchListener(swipeListener);




                            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                        }
                        else if (audioAdapter != null)
                        {
                            // An empty page clears the playlist and the existing adapter, so stale
                            // rows of an earlier query disappear.
                            jcAudios = new ArrayList<>();
                            player.initPlaylist(jcAudios, Audios.this);
                            audioAdapter.setItems(list,showing,jcAudios);
                            audioAdapter.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402)
                    {
                        // Only the first-page spinner rlProgress is hidden here; loadMore and
                        // loadNextPage never touch it.
                        sessionExpiredDialogBox(Audios.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);

                    } else if (response.body().getStatus() < 0)
                    {
                        errorsDialog(response.body().getMessage(), Audios.this);
                        rlProgress.setVisibility(View.GONE);
                    }
                    else
                    {
                        rlProgress.setVisibility(View.GONE);
                    }
                }
                else
                {
                    Toast.makeText(Audios.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // Runs after every response, including errors; when status is not 1, list still
                // holds the previous rows, so the empty label follows those.
                if (list.size() < 1)
                {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<VoicesResponse> call, Throwable t)
            {
                t.printStackTrace();
                Toast.makeText(Audios.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);

            }
        });
        // Called right after the request is queued, before any response; addPagingListener
        // attaches its listener only the first time.
        addPagingListener();
    }

    private void init()
    {

        // Looks up views and reads the saved login data; search and the listeners depend on these
        // fields being set.
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // The stored login JSON is turned back into a LoginResponse, whose session id authorizes
        // every request on this screen.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Dig into the SearchView's layout to style its text field
        LinearLayout llSearch = (LinearLayout) svMembers.getChildAt(0);
        // The child indexes 0, 2, 1, 0 follow the SearchView's internal layout; if that layout
        // differs, these casts or lookups fail at startup.
        llSearch = (LinearLayout) llSearch.getChildAt(2);
        llSearch = (LinearLayout) llSearch.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) llSearch.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(typeface);
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search voices...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submitted query reloads the first page for that term through loadMore.
                term = query;
                Log.e("term",""+term);
                Log.e("click","clicked");
                loadMore(term,"");
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                term = newText;
                // Only clearing the text reloads; typing alone does not send a request until
                // submit, but term still changes, so later pages use the typed text.
                if (term.equals("")) {
                    loadMore(term,"");
                }

                return false;
            }
        });
        ivCreateAccount = findViewById(R.id.ivCreateAccount);


    }


    private void clickListeners()
    {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply closes the activity.
                finish();
            }
        });
        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(Audios.this, getWindow().getDecorView().findViewById(android.R.id.content));
                // This static flag makes the next onResume reload the first page, once.
                isFromUpdate = true;
                // Playback is paused before the create dialog opens over the list.
                onPause();
                CreateVoiceDialog.display(getSupportFragmentManager());

            }
        });
    }

    /**
     * Replaces the rows with the first page for str and makes it the player's playlist. An adapter
     * made by search is kept, with its item click listener.
     */
    public void loadMore(String str,String skip)
    {
        // Same request shape as search, but the callback always reattaches the adapter and never
        // changes rlProgress.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetVoices(loginResponse.getUser().getApiSessionId(), str, skip,"25").enqueue(new retrofit2.Callback<VoicesResponse>() {
            @Override
            public void onResponse(Call<VoicesResponse> call, Response<VoicesResponse> response)
            {
                if (response.isSuccessful())
                {


                    if (response.body().getStatus() == 1)
                    {

                        // skip is taken from this response, so paging continues after the page now
                        // shown.
                        Audios.this.skip = response.body().getSkip();
                        list = new ArrayList<>();
                        list = response.body().getVoices();
                        jcAudios = new ArrayList<>();
                        for(int i = 0; i < response.body().getVoices().size();i++) {
                            final String path=RetrofitClass.portalUrl("public/asset/files/voices/")+response.body().getVoices().get(i).getPath();
                            Log.e("path",path);
                            jcAudios.add(JcAudio.createFromURL(response.body().getVoices().get(i).getTitle(),path));
                        }
                        // Replacing the layout manager field here also changes which manager the
                        // paging listener measures.
                        layoutManager = new LinearLayoutManager(Audios.this);
                        showing = response.body().getShowing();
                        total = response.body().getTotal();
                        tvCounter.setText("Showing "+showing+" of "+total
                                +" voices");
                        // jcAudios becomes the playlist itself, so rows and player stay in step.
                        player.initPlaylist(jcAudios, Audios.this);
                        // The first adapter created here gets the shared click listener; later
                        // calls only swap its data.
                        if (audioAdapter == null) {
                            audioAdapter = new AudioAdapter(jcAudios,list,Audios.this,showing);
                            audioAdapter.setOnItemClickListener(playOnClick);
                        } else {
                            audioAdapter.setItems(list,showing,jcAudios);
                        }
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(audioAdapter);


                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


                    } else if (response.body().getStatus() == -402)
                    {
                        sessionExpiredDialogBox(Audios.this, tinyDB);

                    } else if (response.body().getStatus() < 0)
                    {
                        errorsDialog(response.body().getMessage(), Audios.this);

                    }
                }
                else
                {
                    Toast.makeText(Audios.this, "Internal server error.", Toast.LENGTH_LONG).show();

                }
                // On an error, list keeps the earlier rows, so the empty label reflects those.
                if (list.size() < 1)
                {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<VoicesResponse> call, Throwable t)
            {
                t.printStackTrace();
                Toast.makeText(Audios.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        // Like search, this tries to attach the paging listener and returns at once if it already
        // exists.
        addPagingListener();
    }
    /**
     * Appends the page at skip to the current rows and playlist; called only by the scroll
     * listener, which has already cleared loading and shown the footer spinner.
     */
    public void loadNextPage(String str,String skip)
    {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetVoices(loginResponse.getUser().getApiSessionId(), str, skip,"25").enqueue(new retrofit2.Callback<VoicesResponse>() {
            @Override
            public void onResponse(Call<VoicesResponse> call, Response<VoicesResponse> response)
            {
                if (response.isSuccessful())
                {
                    if (response.body().getStatus() == 1)
                    {
                        // The new offset is stored before the rows, so the next scroll asks for
                        // the following page.
                        Audios.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()
                                +" voices");
                        // The footer spinner shown by the scroll listener is hidden on every
                        // outcome of this request.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (response.body().getVoices().size() > 0)
                        {
                            if (audioAdapter != null)
                            {
                                // New entries are appended to jcAudios and list in the same order,
                                // keeping index i of both pointing at the same voice.
                                for(int i = 0; i < response.body().getVoices().size();i++) {
                                    final String path=RetrofitClass.portalUrl("public/asset/files/voices/")+response.body().getVoices().get(i).getPath();
                                    Log.e("path",path);
                                    jcAudios.add(JcAudio.createFromURL(response.body().getVoices().get(i).getTitle(),path));
                                }
                                list.addAll(response.body().getVoices());
                                showing = response.body().getShowing();
                                total = response.body().getTotal();
                                tvCounter.setText("Showing "+showing+" of "+total
                                        +" voices");
                                // showing is the server's new count, e.g. 25 after the first page
                                // and 50 after this one if the server returns 25 more.
                                audioAdapter.setItems(list,showing,jcAudios);
                                audioAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // With no adapter yet, this page alone becomes the rows and the
                                // audio list.
                                list = new ArrayList<>();
                                list = response.body().getVoices();
                                jcAudios = new ArrayList<>();
                                for(int i = 0; i < response.body().getVoices().size();i++) {
                                    final String path=RetrofitClass.portalUrl("public/asset/files/voices/")+response.body().getVoices().get(i).getPath();
                                    Log.e("path",path);
                                    jcAudios.add(JcAudio.createFromURL(response.body().getVoices().get(i).getTitle(),path));
                                }
                                layoutManager = new LinearLayoutManager(Audios.this);
                                showing = response.body().getShowing();
                                total = response.body().getTotal();
                                tvCounter.setText("Showing "+showing+" of "+total
                                        +" voices");
                                audioAdapter = new AudioAdapter(jcAudios,list,Audios.this,showing);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(audioAdapter);

                            }
                        }
                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        // Paging is re-armed here, and also after an error or a failed request, so
                        // scrolling can ask for the next page again.
                        loading = true;
                    }
                    else if (response.body().getStatus() == -402)
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(Audios.this, tinyDB);
                    }
                    else if (response.body().getStatus() < 0)
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), Audios.this);
                    }
                    else
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                }
                else
                {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(Audios.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Set on every response path, so a status other than 1 does not leave paging
                // blocked.
                loading = true;
                if (list.size() < 1)
                {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<VoicesResponse> call, Throwable t)
            {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(Audios.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                // A failed request also re-arms paging, so scrolling again retries the same skip.
                loading = true;
            }
        });
    }

    /**
     * Guards addPagingListener so the scroll listener is added at most once for the activity's
     * life.
     */
    private boolean scrollListenerAdded = false;

    /**
     * Adds one scroll listener that requests the next page when the last row becomes visible.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked; upward scrolls and dy of 0 never load.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // While a request is in flight loading is false, so further scrolls do nothing
                    // until loadNextPage sets it back.
                    if (loading) {
                        Log.e("end","last element ");
                        // End test: with 5 rows on screen, the first at position 20, and 25 items
                        // in total, 5 + 20 = 25 >= 25, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end","last element, "+visibleItemCount +" , "+ pastVisiblesItems +" , "+totalItemCount);
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(Audios.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // term and skip are read at this moment, so the next page follows the
                            // latest query and the offset from the last response.
                            loadNextPage(term,skip+"");
                        }
                    }
                }
            }
        });
    }
    /**
     * Static helper; the window token of the given view identifies which window's keyboard is
     * hidden.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading, so only the first onResume after a create reloads,
        // and search always starts from the first page of all voices.
        if(isFromUpdate)
        {
            isFromUpdate = false;
            search("","");
        }

        super.onResume();
    }

    /**
     * memberId is the voice id from the swiped row and position its index in list and jcAudios.
     */
    public void deleteConfirmationDialog(String memberId, int position)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only Yes or No close it; No just dismisses without a request.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_voice);
        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes leaves the dialog open; deleteItem dismisses it when the server answers with
                // a body.
                deleteItem(memberId, dialog, position);
            }
        });

        dialog.show();
    }

    /**
     * Deletes the voice on the server, then drops it from the player, list and counter at the same
     * position.
     */
    public void deleteItem(String memberId, Dialog dialog, int position) {
        // The progress dialog is dismissed on every response and failure path below.
        final ProgressDialog progress = createProgressDialog(this, "Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveVoice(loginResponse.getUser().getApiSessionId(), memberId).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        onPause();

                        // position indexes both jcAudios and list, so the player entry and the row
                        // removed are the same voice.
                        player.removeAudio(jcAudios.get(position));
                        list.remove(position);
                        // Counts are lowered locally, without a reload: "Showing 25 of 40" becomes
                        // "Showing 24 of 39".
                        showing = showing-1;
                        total = total-1;
                        tvCounter.setText("Showing "+showing+" of "+total
                                +" voices");
                        audioAdapter.setItems(list,showing,jcAudios);
                        audioAdapter.notifyDataSetChanged();
                        // Calling onResume directly also runs the isFromUpdate check, so a pending
                        // reload after a create happens here.
                        onResume();

                        // The server's message is a list; its first entry is shown.
                        Toast.makeText(Audios.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();


                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();

                        sessionExpiredDialogBox(Audios.this, tinyDB);
                        progress.dismiss();


                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();

                        errorsDialog(response.body().getMessage(), Audios.this);
                        progress.dismiss();

                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                } else {
                    // On an unsuccessful HTTP response the confirmation dialog stays open, so Yes
                    // can be tapped again.
                    Toast.makeText(Audios.this, "Internal server error.", Toast.LENGTH_LONG).show();

                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(Audios.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

                progress.dismiss();
            }
        });

    }

    /**
     * Asks for at most one permission per call, read first, then write; once both are granted the
     * chooser opens, so after a grant another call is needed to move on.
     */
    private void permissionAccess(StorageChooser chooser) {

        if (!checkPermission(readStoragePermission)) {
            Log.e("TAG", readStoragePermission);
            requestPermission(readStoragePermission);
        } else if (!checkPermission(writeStoragePermission)) {
            Log.e("TAG", writeStoragePermission);
            requestPermission(writeStoragePermission);

        } else {
            chooser.show();
        }

    }

    /**
     * True only when the permission is currently granted.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks again before asking; if already granted it only logs and shows no prompt.
     */
    private void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");

        }
    }

    /**
     * False for null or empty input; otherwise the whole text must match Android's email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Change animations are enabled only around this removal and turned off again afterwards, as
     * elsewhere in this class.
     */
    private void removeItem(int position) {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
        // Removes the playlist entry at position, then tells the adapter the row at that index is
        // gone.
        player.removeAudio(player.getMyPlaylist().get(position));
        audioAdapter.notifyItemRemoved(position);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }



}
