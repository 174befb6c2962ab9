/*
 * Shows a dialog for adjusting the playback offset of MusicService's shared media player with a
 * seek bar that moves only through its buttons. Each value update seeks the player to the original
 * sync time plus the milliseconds since the dialog opened plus the chosen offset, so the position
 * still matches real time. Manual mode steps the offset up or down within a ±1000 guard. Auto-tune
 * mode steps one way on each "better" click and reverses direction with a 200 jump on "worst".
 */
package net.lanlalin.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lanlalin.R;
import net.lanlalin.utils.MusicService;
import net.lanlalin.view.CustomSeekBar;

public class SyncTunerDialogWindow extends Dialog implements View.OnClickListener {
    private CustomSeekBar seekBar;
    private TextView seekValueText;
    private RelativeLayout seekBarLayout;
    private ImageButton minusBtn, plusButton;
    private TextView headingText;
    private Button doneButton, betterButton, worstButton;
    private LinearLayout buttonsLayout;
    private TextView autoTuneText;
    private Button tuneBtn;
    private Context context;
    /**
     * Offset read from the seek bar and added directly to millisecond positions, so it acts in
     * milliseconds.
     */
    private int currentValue = 0;
    /**
     * With positiveMove, the auto-tune direction: "better" repeats the step in this direction and
     * "worst" flips it.
     */
    private boolean negativeMove = false;
    private int syncTime;
    private long diloagOpenTime;
    private boolean positiveMove = true;
    public static final String CURRENT_SELECTED_RATING = "lanlalin@dialog_current_selected_rating";

    /**
     * syncTime is a player position and diloagOpenTime a System.currentTimeMillis stamp, since it
     * is later subtracted from the current time.
     */
    public SyncTunerDialogWindow(Context context, int syncTime, long diloagOpenTime) {
        super(context);
        this.context = context;
        this.diloagOpenTime = diloagOpenTime;
        this.syncTime = syncTime;
        Log.d("[ST]", "current Time Value: " + syncTime);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.sync_tuner_popup);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        headingText = (TextView) findViewById(R.id.label_text);
        seekValueText = (TextView) findViewById(R.id.seek_value);
        seekBarLayout = (RelativeLayout) findViewById(R.id.seek_layout);
        plusButton = (ImageButton) findViewById(R.id.forward_btn);
        minusBtn = (ImageButton) findViewById(R.id.minus_btn);
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
        doneButton = (Button) findViewById(R.id.done_btn);
        betterButton = (Button) findViewById(R.id.better_btn);
        worstButton = (Button) findViewById(R.id.worst_btn);
        doneButton.setTypeface(fontRegular);
        betterButton.setTypeface(fontRegular);
        worstButton.setTypeface(fontRegular);
        doneButton.setOnClickListener(this);
        betterButton.setOnClickListener(this);
        worstButton.setOnClickListener(this);
        autoTuneText = (TextView) findViewById(R.id.auto_tune_text);
        autoTuneText.setTypeface(fontRegular);
        buttonsLayout = (LinearLayout) findViewById(R.id.auto_sync_buttons_layout);
        tuneBtn = (Button) findViewById(R.id.auto_tune_btn);
        tuneBtn.setOnClickListener(this);
        seekBarLayout.setVisibility(View.VISIBLE);
        plusButton.setOnClickListener(this);
        minusBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        headingText.setTypeface(fontRegular);
        seekBar = (CustomSeekBar) findViewById(R.id.SA_movie_audio_progress_bar);
        // Consumes every touch so the bar cannot be dragged; its value changes only through the
        // buttons and code below.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        seekBar.setOnSeekBarUpdateListener(new CustomSeekBar.OnSeekBarValueUpdateListener() {
            @Override
            public void onOnSeekBarValueChangeUpdate(CustomSeekBar seekBar, double value) {
                currentValue = (int) value;
                Log.d("[ST]", "current Value: " + value);
                if (MusicService.mediaPlayer != null) {
                    if (MusicService.isPlaying()) {
                        long startTime = System.currentTimeMillis();
                        long timeSpent = startTime - diloagOpenTime;
                        int totalSyncTime = syncTime + (int) timeSpent + (currentValue);
                        Log.d("[ST]", "Total Time: " + totalSyncTime);
                        MusicService.mediaPlayer.seekTo(totalSyncTime);
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new CustomSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(CustomSeekBar seekBar, double value) {
                // Keeps the label in step with the bar, separately from the seek listener above.
                currentValue = (int) value;
                seekValueText.setText("" + currentValue);
            }
        });

        // Starts the bar at its midpoint, which also fires the value listeners and sets the
        // initial offset.
        seekBar.setNormalizedValue(0.5);
    }

    /**
     * Switches to auto-tune mode by hiding the manual controls and showing better/worst, takes one
     * step up, and resets the direction to positive.
     */
    private void startAutoTimer() {
        headingText.setText(context.getResources().getString(R.string.Auto_Tune_your_sync_text));
        tuneBtn.setVisibility(View.GONE);
        plusButton.setVisibility(View.GONE);
        minusBtn.setVisibility(View.GONE);
        autoTuneText.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        if (currentValue < 1000) {
            seekBar.incrementSeek();
        }
        positiveMove = true;
        negativeMove = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.forward_btn:
                // The ±1000 guards check the value before stepping, so the bar stops moving once
                // the offset reaches either bound.
                if (currentValue < 1000) {
                    seekBar.incrementSeek();
                }
                break;
            case R.id.minus_btn:
                if (currentValue > -1000) {
                    seekBar.decrementSeek();
                }
                break;
            case R.id.auto_tune_btn:
                startAutoTimer();
                break;
            case R.id.done_btn:
                dismiss();
                break;
            case R.id.better_btn:
                // "Better" repeats a step in the current direction.
                if (positiveMove) {
                    if (currentValue < 1000) {
                        seekBar.incrementSeek();
                    }
                } else if (negativeMove) {
                    if (currentValue > -1000) {
                        seekBar.decrementSeek();
                    }
                }
                break;
            case R.id.worst_btn:
                // "Worst" reverses direction and jumps 200 the other way; for example, offset 400
                // moving up becomes 200 moving down, and later "better" clicks step down.
                if (positiveMove) {
                    if (currentValue > -1000) {
                        positiveMove = false;
                        negativeMove = true;
                        seekBar.setValue(currentValue - 200);
                    }
                } else if (negativeMove) {
                    if (currentValue < 1000) {
                        positiveMove = true;
                        negativeMove = false;
                        seekBar.setValue(currentValue + 200);
                    }
                }
                break;
        }
    }
}
