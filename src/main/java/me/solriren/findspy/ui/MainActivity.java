/*
 * Runs the main screen, which starts and stops the background FindSpyService, asks for camera
 * permission when it is missing, and shows scan progress reported by Egis. The static
 * FindSpyService.isRunning flag decides both the button's starting look and what each click does.
 * on() and off() switch the button label and the progress bar's visibility together. When
 * permission is missing, the click only requests it, and onRequestPermissionsResult then starts
 * the service. A banner ad is loaded last and hides itself if it fails to load.
 */
package me.solriren.findspy.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import me.solriren.findspy.App;
import me.solriren.findspy.FindSpyService;
import me.solriren.findspy.R;
import me.solriren.findspy.core.Egis;

public class MainActivity extends AppCompatActivity {

    public static final String NON_BREAKING_SPACE = "\u00a0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        TextView privacy = (TextView) findViewById(R.id.privacy);
        // Html.fromHtml turns the privacy string's markup into spans, and the SPANNABLE buffer
        // plus LinkMovementMethod on the next line make any links in it tappable.
        privacy.setText(Html.fromHtml(getString(R.string.privacy)), TextView.BufferType.SPANNABLE);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        Button toggleButton = (Button) findViewById(R.id.toggleButton);
        // The selected state is read once here, so later clicks change only the label and progress
        // bar, not this flag.
        toggleButton.setSelected(FindSpyService.isRunning);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stop request is sent through startService with the service's stop action.
                if (FindSpyService.isRunning) {
                    Intent i = new Intent(MainActivity.this, FindSpyService.class);
                    i.setAction(FindSpyService.ACTION_SERVICE_STOP_SELF);
                    startService(i);
                    // The UI switches to off right away rather than waiting for the service to
                    // actually stop.
                    off();
                } else if (hasPermission()) {
                    Intent i = new Intent(MainActivity.this, FindSpyService.class);
                    startService(i);
                    on();
                } else {
                    // Request code 0 is not checked in onRequestPermissionsResult, which re-checks
                    // the permission itself.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            0
                    );
                }
            }
        });

        // The scan reports its progress here, and posts its toasts through this activity.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // onFinish does nothing, so the bar keeps its last progress value after a scan ends.
        Egis.getInstance().setListener(new Egis.OnProgressListener(this) {
            @Override
            public void onProgress(int progress, int max) {
                progressBar.setMax(max);
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
            }
        });

        ((TextView) findViewById(R.id.app_version))
                .setText(App.get().getAppVersion());

        // Re-syncs the label and bar with the service state when the activity is recreated while
        // the service runs.
        if (FindSpyService.isRunning) {
            on();
        } else {
            off();
        }
        requestBanner();
    }

    /**
     * Shows the stop label and makes the progress bar visible.
     */
    private void on() {
        ((Button) findViewById(R.id.toggleButton)).setText(R.string.real_time_tracking_stop);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the screen does not shift when tracking toggles.
     */
    private void off() {
        ((Button) findViewById(R.id.toggleButton)).setText(R.string.real_time_tracking);
        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
    }

    private boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result is judged by hasPermission() instead of grantResults, so a cancelled request with
     * empty arrays is treated like a denial and leaves the UI off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermission()) {
            Intent i = new Intent(this, FindSpyService.class);
            startService(i);
            on();
        } else {
            off();
        }
    }

    /**
     * Requests a banner with female gender targeting; only the load-failed and loaded callbacks
     * change anything, hiding or showing the view, and the rest just call super.
     */
    private void requestBanner() {
        // Declared final so the listener below can capture it.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }
}
