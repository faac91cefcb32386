/*
 * Shows the current Egis suspects in a RecyclerView, using ResultAdapter, which reads the Egis
 * list directly. The static on flag is true from onCreate until onDestroy, so other code can tell
 * whether this screen exists.
 */
package me.solriren.findspy.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import me.solriren.findspy.R;
import me.solriren.findspy.core.Egis;

public class ResultActivity extends ActionBarActivity {

    public static boolean on = false;

    RecyclerView listView;
    ResultAdapter adapter;

    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is built, so the flag is already true while the screen is being
        // set up.
        on = true;
        setContentView(R.layout.activity_result);

        mLayoutManager = new LinearLayoutManager(this);
        adapter = new ResultAdapter();

        listView = (RecyclerView) findViewById(android.R.id.list);

        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        on = false;
        // Egis.clearPreResult is called only once the screen is torn down.
        Egis.getInstance().clearPreResult();
    }
}
