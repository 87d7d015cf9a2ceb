/*
 * Settings screen with a banner ad, an interstitial ad, a quality panel, a rate button, a privacy
 * policy link and the app version. onCreate loads the ads, sizes the settings bar from screen
 * width and wires the buttons. The quality panel is a QualityBar added to and removed from the
 * bottom layout; qualityDialog is non-null while it is attached. Any key press tries to show the
 * interstitial, and Back closes the panel if it is open or otherwise finishes.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import lib.collage.base.activity.BaseActivity;
import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.widget.QualityBar;

public class SettingActivity extends BaseActivity {
    private RelativeLayout bottomLayout;
    private QualityBar qualityDialog;
    private InterstitialAd interstitialAd;

    private void showQualityDialog(){
        // Repeat taps do nothing while a panel is already attached.
        if(qualityDialog==null){
            qualityDialog=new QualityBar(this);
           bottomLayout.addView(qualityDialog);
            // Clicks on the panel go to CancelClickListener, which hides it only for the cancel
            // button's id.
            qualityDialog.setOnClickListener(new CancelClickListener());
        }
    }

    private void loadInterstitialAd(){
        // Any error during ad setup is swallowed so the screen still opens; if interstitialAd
        // stays null, showInterstitialAd's call throws inside its own try and is caught there.
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.full));
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            interstitialAd.loadAd(adRequest);
        }catch (Exception ex){

        }
    }

    private String getAppVersion(){
        // Returns an empty string when the package lookup fails, so the label then reads "Version
        // ".
        String version="";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version=pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void hideQualityDialog(){
        if(qualityDialog!=null){
            bottomLayout.removeView(qualityDialog);
            qualityDialog=null;
        }
    }

    private void showInterstitialAd(){
        try {
            // The ad shows only once it has finished loading; otherwise the call does nothing.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }catch (Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting);

        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequest);
        }catch (Exception ex){

        }

        loadInterstitialAd();
        bottomLayout=(RelativeLayout)findViewById(R.id.bottom);

        // The margin is 3.6% of screen width, so a 1080 px wide screen gives 38, and the bar gets
        // 76 above and below and 38 at the sides.
        int shortMaring=(int)(DensityUtil.getScreenWidth(this)*0.036f);

        LinearLayout barContain=(LinearLayout)findViewById(R.id.set_bar);
        LinearLayout.LayoutParams containLp=(LinearLayout.LayoutParams)barContain.getLayoutParams();
        containLp.topMargin=2*shortMaring;
        containLp.leftMargin=shortMaring;
        containLp.bottomMargin=2*shortMaring;
        containLp.rightMargin=shortMaring;
        barContain.setLayoutParams(containLp);

        int cardWidth=DensityUtil.getScreenWidth(this)-4*shortMaring;
        LinearLayout.LayoutParams cardParams=new LinearLayout.LayoutParams(cardWidth,(int)(0.565f*cardWidth));
        cardParams.setMargins(2*shortMaring,0,2*shortMaring,0);

        findViewById(R.id.setting_back).setOnClickListener(new SettingBackListener());
        // This button opens the quality panel.
        findViewById(R.id.btn_set_follow).setOnClickListener(new QualityClickListener());

        findViewById(R.id.btn_set_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store app's page for this package; if no activity handles the
                    // market scheme, it falls back to the web store page, and any other error is
                    // swallowed.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
                                )
                        );
                    }
                }catch (Exception ex){

                }
            }
        });

        findViewById(R.id.btn_set_feedback).setOnClickListener(new PrivacyClickListener());

        TextView versionText=(TextView)findViewById(R.id.txt_set_version);
        versionText.setTypeface(CollageQuickApplication.gothamFont);
        versionText.setText("Version "+getAppVersion());
    }

    class SettingBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SettingActivity.this.finish();
        }
    }

    class QualityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showQualityDialog();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_quality_cancel:
                    hideQualityDialog();
                    break;
            }
        }
    }

    class PrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openPrivacyPolicy(SettingActivity.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The interstitial is tried on every key press, before the key itself is handled.
        showInterstitialAd();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the panel if it is open, otherwise it finishes the activity; every
                // other key goes to the default handling.
                if(qualityDialog!=null){
                    hideQualityDialog();
                }else{
                    finish();
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Starts PrivacyPolicyActivity from the application context and prints any Throwable instead
     * of passing it on.
     */
    public static void openPrivacyPolicy(Activity a) {
        try {
            Intent intent = new Intent(a.getApplicationContext(), PrivacyPolicyActivity.class);
            a.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
