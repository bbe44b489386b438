/*
 * Shows a menu screen whose four tiles open the live status, train-between-stations, schedule and
 * news screens, and shows a full-screen ad after each tap. A bottom banner is also loaded. The
 * Facebook interstitial is rebuilt and loaded on every resume, and destroyed in onDestroy. The
 * AdMob interstitial is built once in onCreate and requests its next ad each time one is closed. A
 * tap never waits for an ad: the next screen is started first, and an interstitial appears only if
 * one has already loaded.
 */
package ralveno.trainlivestatus.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ralveno.trainlivestatus.R;

public class LiveTrainAllstatus extends AppCompatActivity {

    /**
     * Null until the first onResume. Each resume replaces it, and onDestroy releases the last one.
     */
    private com.facebook.ads.InterstitialAd interstitialAdFB;
    /**
     * Created once in onCreate. Its close listener reloads it, so the same object serves every
     * AdMob tap.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private AdView mAdView;
    ImageView bck;
    LinearLayout funLive,btnTrainSchadule,test,btnbtnfndTrain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_train_allstatus);

        // Must come before loadAdmobAd, which calls loadAd on this field and would throw a
        // NullPointerException if the field were still null.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        // Initialize the Mobile Ads SDK.
            MobileAds.initialize(getApplicationContext(), getString(R.string.Ad_Mob_NativeBanner));

            // Gets the banner ad view defined in the layout.
            mAdView = findViewById(R.id.adView);

            // A default request with no targeting. The banner loads asynchronously, so onCreate
            // does not wait for it.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);

        bck = (ImageView) findViewById(R.id.fback);
        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        funLive = (LinearLayout)findViewById(R.id.funLive);
        btnbtnfndTrain = (LinearLayout)findViewById(R.id.btnbtnfndTrain);
        btnTrainSchadule = (LinearLayout)findViewById(R.id.btnTrainSchadule);
        test = (LinearLayout)findViewById(R.id.test);
        // The live-status and schedule tiles show the Facebook ad, and the find-train and news
        // tiles show the AdMob ad. Each tile starts its screen before trying the ad, so a missing
        // ad only means no ad appears.
        funLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(LiveTrainAllstatus.this, LiveTrainMainActivity.class));

                showFBInterstitial();

            }
        });

        btnbtnfndTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LiveTrainAllstatus.this, TrainBtwStationActivity.class));
                showAdmobInterstitial();
            }
        });


        btnTrainSchadule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LiveTrainAllstatus.this, SchaduleActivity.class));

                showFBInterstitial();
            }
        });
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LiveTrainAllstatus.this, NewsActivity.class));

                showAdmobInterstitial();
            }
        });

    }


    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Destroys any earlier ad before replacing the reference, so only one Facebook interstitial is
     * alive at a time. The listener ignores every event, so a failed load just leaves isAdLoaded
     * false until the next resume starts a new load.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Does nothing when the ad is still loading, failed to load, or has not been created yet.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new Facebook interstitial replaces the previous one, destroyed, on every resume, so a
        // fresh load starts after returning from any opened screen.
        loadFBInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the ad's resources go with the activity.
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        super.onDestroy();
    }


    /**
     * Despite its name, this only builds and returns an unloaded interstitial and shows nothing.
     * onAdClosed requests the next ad, so one can be ready for a later tap.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
            @Override
            public void onAdOpened() {
            }
        });
        return interstitial;
    }
    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }
    /**
     * isLoaded stays false while a request is in flight, so a tap during that time shows nothing.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }

    }

}
