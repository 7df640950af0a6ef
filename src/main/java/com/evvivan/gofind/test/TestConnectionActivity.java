/*
 * Debug screen that connects to the detector through the shared JDCommsManager and lists every
 * CommandId. Tapping an entry either opens an authentication test screen or sends the frame
 * TestCommands builds for it. Connection callbacks and incoming frames are posted to a Handler, so
 * toasts and listener registration run on the thread that created the activity. Listeners for all
 * command ids are registered on connect and dropped on disconnect, and onDestroy disconnects and
 * removes this activity as a connection listener. When audioTest is set, a countdown timer also
 * plays alternating square-wave tones through AudioGenerator.
 */
package com.evvivan.gofind.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evvivan.gofind.R;
import com.evvivan.gofind.audio.AudioGenerator;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.ConnectionError;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.MuppetCommandListener;
import com.evvivan.gofind.comms.muppet.command.UniqueSerialNumberFrame;

public class TestConnectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Connection.ConnectionListener<Object>, MuppetCommandListener
{
    /**
     * Request codes matched in onActivityResult to tell which authentication screen returned.
     */
    private static final int REQUEST_LEGACY_AUTH = 0;
    private static final int REQUEST_MOBILE_AUTH = 1;

    private static final String TAG = TestConnectionActivity.class.getSimpleName();
    private JDCommsManager comms;
    private ListView list;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * activity.
     */
    private Handler handler;
    private Toast current;
    private int hz;
    private int tone;
    /**
     * Divisor that turns a table tone into the frequency played: tone 300 gives 300 / 0.43 =
     * 697.67, truncated to 697 Hz.
     */
    private final double AUDIO_TONE_FORMULA = 0.43;
    private final int SAMPLE_RATE = 8000;
    private AudioGenerator audioGenerator;
    /**
     * False by default; onCreate sets up the audio generator and timer only when this is true.
     */
    private boolean audioTest;

    //Used for audio playing test
    private int[] tones;
    /**
     * Paired by index with tones; the timer uses only indexes 1 and 2, so tone 300 plays at volume
     * 622 and tone 331 at 1037.
     */
    private int[] volumes;
    private int volume;
    private AudioToneTimer timer;

    Runnable playSound;

    public TestConnectionActivity()
    {
        this.handler = new Handler();
        this.hz = 0;
        this.tone =300;
        this.audioTest = false;
        this.tones = new int[] { 0, 300, 331, 446, 759, 832, 900, 1150, 1331, 1598 };
        this.volumes = new int[] { 0, 622, 1037, 1729, 2881, 4805 };
        this.volume = 0;
        // Reads hz and volume when it runs, not when it is posted, so it plays whatever the timer
        // stored last.
        this.playSound = new Runnable()
        {
            @Override
            public void run()
            {
                double freq = TestConnectionActivity.this.hz;
                Log.i(TestConnectionActivity.TAG, "freq = " + freq);
                TestConnectionActivity.this.audioGenerator.changeVolume(TestConnectionActivity.this, volume);
                TestConnectionActivity.this.audioGenerator.writeSound(TestConnectionActivity.this.audioGenerator.getSquareWave(SAMPLE_RATE, SAMPLE_RATE, freq));
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_connection);
        this.list = (ListView)this.findViewById(R.id.list);
        this.list.setOnItemClickListener(this);
        this.list.setOnItemSelectedListener(this);
        // The adapter shows CommandId.values() in order, so a list position equals the ordinal of
        // its command, which onItemClick relies on.
        this.list.setAdapter(new ArrayAdapter(this, R.layout.test_connection_item, CommandId.values()));
        if(audioTest){
            audioGenerator=new AudioGenerator(SAMPLE_RATE);
            audioGenerator.createPlayer();
            timer=new AudioToneTimer();
            timer.start();
        }
        this.comms = JDCommsManager.getManager();
        this.comms.addConnectionListener(this);
        // Connecting is posted, so it runs after onCreate returns and after the listener above is
        // in place.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(TestConnectionActivity.this, "Connecting", Toast.LENGTH_SHORT).show();
                TestConnectionActivity.this.comms.connect();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both authentication screens report only pass or fail, through the result code.
        if (requestCode == REQUEST_LEGACY_AUTH || requestCode == REQUEST_MOBILE_AUTH)
        {
            final String result = (resultCode == RESULT_OK) ? "Authentication SUCCESS" : "Authentication FAILED";
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        Log.i(TestConnectionActivity.TAG, "onItemSelected: " + CommandId.values()[position]);
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
        Log.i(TestConnectionActivity.TAG, "onNothingSelected");
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // These two ids open their own screens instead of sending a frame, so this list never
        // reaches the REQUEST_NONCE case in TestCommands.
        if (CommandId.LEGACY_AUTHENTICATION.ordinal() == position)
        {
            this.startActivityForResult(new Intent(this, TestLegacyAuthenticationActivity.class), REQUEST_LEGACY_AUTH);
        }
        else if (CommandId.REQUEST_NONCE.ordinal() == position)
        {
            this.startActivityForResult(new Intent(this, TestMobileAuthenticationActivity.class), REQUEST_MOBILE_AUTH);
        }
        else
        {
            Log.i(TestConnectionActivity.TAG, "onItemClicked: " + CommandId.values()[position]);
            final MuppetCommand<?> command = TestCommands.createTestData(CommandId.values()[position]);
            // Null means TestCommands has no frame for this id or failed to build one.
            if (command == null)
            {
                Log.i(TestConnectionActivity.TAG, "Test Command Not Implemented Yet");
            }
            else
            {
                Log.i(TestConnectionActivity.TAG, "sendCommand:" + command);
                this.comms.sendCommand(command);
            }
        }
    }

    protected void onDestroy()
    {
        Log.i(TestConnectionActivity.TAG, "Disconnecting");
        this.comms.disconnect();
        this.comms.removeConnectionListener(this);
        super.onDestroy();
    }

    public void onDeviceConnected(Object d)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Registers for every command id, so every incoming frame reaches
                // onInputCommandReceived.
                TestConnectionActivity.this.comms.registerListener(TestConnectionActivity.this, CommandId.values());
                Toast.makeText(TestConnectionActivity.this, "Connected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onDeviceDisconnected(Object d)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TestConnectionActivity.this.comms.unregisterListener(TestConnectionActivity.this, CommandId.values());
                Toast.makeText(TestConnectionActivity.this, "Disconnected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onErrorReceived(Object d, final ConnectionError error)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(TestConnectionActivity.this, "Error Received: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onInputCommandReceived(final CommandId id, final MuppetCommand<?> command)
    {
        // LIVE_DETECTION frames are not logged, but they still get a toast below.
        if (command != null && command.getControlHeader().commandId != CommandId.LIVE_DETECTION)
        {
            Log.i(TestConnectionActivity.TAG, "onInputCommandReceived:" + command);
        }
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancels the previous toast, so a new frame replaces it at once instead of
                // waiting in the queue.
                if (TestConnectionActivity.this.current != null)
                {
                    TestConnectionActivity.this.current.cancel();
                    TestConnectionActivity.this.current = null;
                }
                TestConnectionActivity.this.current = Toast.makeText(TestConnectionActivity.this, String.format("Received\n%s %s %s", command.getControlHeader().control, command.getControlHeader().commandId,
                        command.getData()), Toast.LENGTH_LONG);
                TestConnectionActivity.this.current.show();
            }
        });
        // The cast assumes that a frame with this id is a UniqueSerialNumberFrame.
        if (id == CommandId.UNIQUE_SERIAL_NUMBER)
        {
            final UniqueSerialNumberFrame serialNumber = (UniqueSerialNumberFrame)command;
            Log.i(TestConnectionActivity.TAG, "Received UniqueSerialNumber: " + serialNumber.getSerialNumber());
        }
    }

    //Used for audio playing test
    class AudioToneTimer extends CountDownTimer{
        /**
         * Runs for 10 seconds with a tick each second.
         */
        private final static int DURATION=10000;
        private final static int INTERVAL=1000;
        boolean ascendingTone=true;
        public AudioToneTimer(){
            super(DURATION, INTERVAL);
        }
        @Override
        public void onTick(long millisUntilFinished){
            int t;
            // Alternates between table indexes 1 and 2 on each tick, starting with 1: tone 300 at
            // volume 622, then tone 331 at volume 1037, which gives 697 Hz and 769 Hz.
            if(ascendingTone){
                t=1;
                ascendingTone=false;
            }else{
                t=2;
                ascendingTone=true;
            }
            tone=tones[t];
            volume=volumes[t];
            hz=(int)(tone/AUDIO_TONE_FORMULA);
            Log.i(TestConnectionActivity.TAG, String.format("play audio, hz(tone):  %d(%d)", hz,tone));
            // Playback is handed to the handler as playSound instead of running inside the tick.
            handler.post(playSound);
        }

        @Override
        public void onFinish(){
            Toast.makeText(TestConnectionActivity.this,"AudioToneTimer finished", Toast.LENGTH_SHORT).show();
        }
    }
}
