/*
 * Fetches statistics only after the filter sheet returns. onCreate restores the saved login reply
 * from TinyDB and wires the floating button to show the sheet, whose result arrives in onResult. A
 * built filter model is split into four strings and passed to search(), which posts them with the
 * session id and then fills the list or shows the no-data text. The progress dialog is dismissed
 * on each reply or failure. The four animation callbacks do nothing.
 */
package co.drameren.lifetimesms.Activities.Reports;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Adapters.AdapterStatistics;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.MyFabFragmentStatistics;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.StatisticsModel;
import co.drameren.lifetimesms.Models.StatisticsModels.Statistic;
import co.drameren.lifetimesms.Models.StatisticsModels.StatisticsResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the statistics the filter sheet asks for (date range, sms or voice, own or users' stats,
 * total, mask-wise or individual mask), one row per item of the reply.
 */
public class Statistics extends BaseActivity implements AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener {

    RecyclerView rvStatistics;
    ProgressDialog pd;
    TinyDB tinyDB;
    ImageView ivBack;
    LoginResponse loginResponse;
    MyFabFragmentStatistics dialogFrag;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        getSupportActionBar().hide();
        init();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        // Rebuilds the reply saved at sign-in under LoginData. search() needs its user's api
        // session id, so this screen expects a signed-in user.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvStatistics = findViewById(R.id.rvStatistics);
        rvStatistics.setLayoutManager(new LinearLayoutManager(this));
        fab = findViewById(R.id.fab);

        // One sheet instance is made here and shown again on each tap of the button.
        dialogFrag = MyFabFragmentStatistics.newInstance();
        dialogFrag.setParentFab(fab);

        // getTag() is null before the sheet is first added, so the first show passes no tag.
        fab.setOnClickListener(v -> dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag()));
        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    public void onResult(Object result) {
        // The sheet reports a dismissal without applying with this marker string; every other
        // result is the StatisticsModel it built.
        if (result.toString().equalsIgnoreCase("swiped_down")) {
            Toast.makeText(this, "Applying filters was canceled! ", Toast.LENGTH_SHORT).show();
        } else {
            StatisticsModel model = (StatisticsModel) result;
            // The model's getters line up with search's parameters in order: stats, date range,
            // filters, type. Reordering either side would send values under the wrong names.
            search(model.getStats(), model.getDateRange(), model.getFilters(), model.getType());
        }
    }

    public void search(String stats, String dateRange, String filters, String type) {
        pd = createProgressDialog(this, "Finding Statistics...");
        RetrofitClass.getInstance().getWebRequestsInstance().getStatistics(loginResponse.getUser().getApiSessionId(), stats, dateRange, filters, type).enqueue(new Callback<StatisticsResponse>() {
            @Override
            public void onResponse(Call<StatisticsResponse> call, Response<StatisticsResponse> response) {
                pd.dismiss();
                if (response.isSuccessful()) {
                    // Status 1 is success. The list is shown only when it has at least one item,
                    // so a null or empty list shows the no-data text instead.
                    if (response.body().getStatus() == 1) {
                        ArrayList<Statistic> list = response.body().getStatistics();
                        if (list != null && list.size() > 0) {
                            rvStatistics.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvNoData).setVisibility(View.GONE);
                            // A new adapter replaces the old one on each success, so results are
                            // never appended to an earlier search.
                            rvStatistics.setAdapter(new AdapterStatistics(list, Statistics.this));
                        } else {
                            rvStatistics.setVisibility(View.GONE);
                            findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(Statistics.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), Statistics.this);
                    }
                } else {
                    // Non-2xx HTTP replies land here, and body() is not read because Retrofit
                    // leaves it null for them.
                    Toast.makeText(Statistics.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatisticsResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(Statistics.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onOpenAnimationStart() {
    }

    @Override
    public void onOpenAnimationEnd() {
    }

    @Override
    public void onCloseAnimationStart() {
    }

    @Override
    public void onCloseAnimationEnd() {
    }
}
