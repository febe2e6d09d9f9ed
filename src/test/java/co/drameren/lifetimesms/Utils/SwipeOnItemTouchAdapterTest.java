package co.drameren.lifetimesms.Utils;

import static co.drameren.lifetimesms.PortalTest.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SwipeOnItemTouchAdapterTest {

    private final ArrayList<String> calls = new ArrayList<>();
    private SwipeHolder lastHolder;

    @Test
    public void swipeRevealsHiddenActionAndTapsAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        rv.setLayoutManager(manager);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                row.addView(new View(activity));
                row.addView(new View(activity));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        rv.addOnItemTouchListener(new SwipeOnItemTouchAdapter(activity, rv, manager) {
            @Override
            public void onItemClick(int position) {
                calls.add("click " + position);
            }

            @Override
            public void onItemHiddenClick(SwipeHolder holder, int position) {
                calls.add("hidden " + position);
                lastHolder = holder;
            }
        });
        activity.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        float density = activity.getResources().getDisplayMetrics().density;
        View front = ((ViewGroup) rv.getChildAt(0)).getChildAt(1);

        touch(rv, MotionEvent.ACTION_DOWN, 900, 50);
        touch(rv, MotionEvent.ACTION_MOVE, 850, 50);
        touch(rv, MotionEvent.ACTION_MOVE, 700, 50);
        touch(rv, MotionEvent.ACTION_UP, 700, 50);
        assertEquals(-SwipeOnItemTouchAdapter.HIDDEN_WIDTH_DP * density, front.getTranslationX(), 0.01);

        touch(rv, MotionEvent.ACTION_DOWN, 990, 50);
        touch(rv, MotionEvent.ACTION_UP, 990, 50);
        lastHolder.reset();
        assertEquals(0, front.getTranslationX(), 0.01);

        touch(rv, MotionEvent.ACTION_DOWN, 500, 150);
        touch(rv, MotionEvent.ACTION_UP, 500, 150);
        assertEquals("[hidden 0, click 1]", calls.toString());
    }
}
