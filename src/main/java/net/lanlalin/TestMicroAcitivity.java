package net.lanlalin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The microphone check that the sync panel's "check microphone" dialog opens after repeated sync
 * failures: while it shows, the microphone records and a bar follows the loudest sound of each
 * tenth of a second, so the user can see whether the phone hears the room.
 */
public class TestMicroAcitivity extends AppCompatActivity implements Runnable {

    private static final int SAMPLE_RATE = 44100;
    private final Handler handler = new Handler();
    private AudioRecord recorder;
    private short[] buffer;
    private ProgressBar levelBar;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_micro);
        levelBar = (ProgressBar) findViewById(R.id.TM_level_bar);
        messageText = (TextView) findViewById(R.id.TM_message_text);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            messageText.setText(R.string.microphone_issue_message);
            return;
        }
        buffer = new short[SAMPLE_RATE / 10];
        recorder.startRecording();
        handler.post(this);
    }

    @Override
    public void run() {
        int read = recorder.read(buffer, 0, buffer.length);
        int peak = 0;
        for (int i = 0; i < read; i++) {
            peak = Math.max(peak, Math.abs((int) buffer[i]));
        }
        levelBar.setProgress(peak * 100 / 32768);
        handler.postDelayed(this, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
