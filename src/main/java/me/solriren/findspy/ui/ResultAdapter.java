/*
 * Binds rows straight to Egis's live suspect list, with no local copy, so the item count and each
 * bind always read its current contents. Each row shows the app icon, name, days since install, a
 * risky-permission summary and a risk label. Allow adds the package to Pref's allowed apps and
 * drops the row. Remove opens the system uninstall screen.
 */
package me.solriren.findspy.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import me.solriren.findspy.App;
import me.solriren.findspy.Pref;
import me.solriren.findspy.R;
import me.solriren.findspy.core.Egis;
import me.solriren.findspy.core.Suspect;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(App.get()).inflate(R.layout.list_item_result,
                parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The position indexes the live list, so any change to that list must be followed by a
        // notify call to keep rows aligned.
        final Suspect suspect = Egis.getInstance().getSuspects().get(position);
        try {
            // The lookup throws NameNotFoundException if the package is no longer installed; the
            // icon is then hidden but keeps its space.
            viewHolder.icon.setImageDrawable(App.get().getPackageManager().getApplicationIcon(suspect.packageName));
            viewHolder.icon.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }
        viewHolder.label.setText(suspect.appName);
        // Integer division floors to whole days, and max raises the result to at least 1:
        // installed 36 hours ago gives 129,600,000 ms, which is 1 day; installed 10 hours ago
        // gives 0, which shows as 1.
        viewHolder.since.setText(
                App.get().getString(R.string.since,
                        Math.max(((System.currentTimeMillis() - suspect.firstInstalled) / 1000 / 60 / 60 / 24), 1))
        );
        // A zero count hides the permission text entirely instead of showing an empty summary.
        if (suspect.suspectPermissionCount == 0) {
            viewHolder.permissions.setVisibility(View.GONE);
        } else {
            viewHolder.permissions.setVisibility(View.VISIBLE);
            viewHolder.permissions.setText(App.get().getString(R.string.risky_p_count, suspect.suspectPermissionCount) + "\n\n" + suspect.permissions
            );
        }
        // CONVINCED maps to the hack label, HIGH to high, and any other level to medium.
        int level;
        if (suspect.level == Suspect.SuspectLevel.CONVINCED) {
            level = R.string.level_hack;
        } else if (suspect.level == Suspect.SuspectLevel.HIGH) {
            level = R.string.level_high;
        } else {
            level = R.string.level_medium;
        }
        viewHolder.risk.setText(level);
        if (suspect.level == Suspect.SuspectLevel.CONVINCED) {
            viewHolder.risk.setTextColor(Color.RED);
        } else {
            viewHolder.risk.setTextColor(Color.DKGRAY);
        }
        // A CONVINCED app cannot be allowed, so its button is hidden; any listener left over from
        // a recycled row stays attached but cannot be tapped.
        if (suspect.level == Suspect.SuspectLevel.CONVINCED) {
            viewHolder.allow.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.allow.setVisibility(View.VISIBLE);
            viewHolder.allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pref.addAllowedApp(suspect.packageName);
                    // the bound position goes stale once earlier items are removed
                    int index = Egis.getInstance().getSuspects().indexOf(suspect);
                    Egis.getInstance().getSuspects().remove(suspect);
                    if (index >= 0) {
                        notifyItemRemoved(index);
                    }
                }
            });
        }
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The row is dropped
        // only if the launch throws; after a successful launch this list is left unchanged.
        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DELETE)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(Uri.parse("package:" + suspect.packageName));
                    App.get().startActivity(intent);
                } catch (Exception e) {
                    int index = Egis.getInstance().getSuspects().indexOf(suspect);
                    Egis.getInstance().getSuspects().remove(suspect);
                    if (index >= 0) {
                        notifyItemRemoved(index);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Egis.getInstance().getSuspects().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row reuses the same layout and ViewHolder.
        return 0;
    }

    /**
     * Caches the row's child views once per inflated layout so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label, permissions, since, risk;
        Button allow, remove;
        View root;

        public ViewHolder(View view) {
            super(view);
            root = view;
            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.label);
            permissions = (TextView) view.findViewById(R.id.permissions);
            since = (TextView) view.findViewById(R.id.since);
            risk = (TextView) view.findViewById(R.id.risk);
            allow = (Button) view.findViewById(R.id.allow);
            remove = (Button) view.findViewById(R.id.remove);
        }
    }
}
