package net.lanlalin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.lanlalin.utils.DemoSyncHelper;

/**
 * The demo sync's own screen: DemoSyncHelper runs on its sync panel and closes it when the demo
 * track ends or the panel's back button is pressed. Started by the home screen with the paths of the
 * tutorial's demo track and of its index.
 */
public class DemoSyncActivity extends AppCompatActivity {
    private DemoSyncHelper demoSyncHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_sync);
        SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        demoSyncHelper = new DemoSyncHelper(slidingLayout, findViewById(R.id.home_sync_layout), this, null,
                getIntent().getStringExtra("track"), getIntent().getStringExtra("index"));
        demoSyncHelper.initializePanelLayout();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        demoSyncHelper.destroyHelper();
    }
}
