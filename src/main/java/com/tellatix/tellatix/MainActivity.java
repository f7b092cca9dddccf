/*
 * Drives the VPN service from one screen: Connect checks the config, obtains VPN consent and
 * starts the service with the config as an extra, and Disconnect sends the stop action. Ping runs
 * PingTask on a new thread and gets its result back through invoke. The status line joins state,
 * built from the service's running flag and last error, with message, the screen's latest note. A
 * poll on the main looper refreshes state while the screen is resumed.
 */
package com.tellatix.tellatix;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.network.PingTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import text.StringUtils;

/**
 * The app's screen: connect with a sing-box JSON config, disconnect, ping a host. The status line
 * shows the service's state, checked twice a second, and the screen's last message.
 */
public final class MainActivity extends Activity implements Function1 {

    private static final int REQUEST_VPN = 1;
    private static final long STATUS_POLL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every STATUS_POLL_MS, so one run in onResume keeps it going until onPause
     * removes it.
     */
    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            showState();
            handler.postDelayed(this, STATUS_POLL_MS);
        }
    };
    private EditText config;
    private EditText host;
    private TextView status;
    private String state = "";
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        config = findViewById(R.id.config);
        host = findViewById(R.id.host);
        status = findViewById(R.id.status);
        findViewById(R.id.connect).setOnClickListener(v -> connect());
        findViewById(R.id.disconnect).setOnClickListener(v -> startService(
                new Intent(this, TellaTixService.class).setAction(TellaTixService.ACTION_STOP)));
        findViewById(R.id.ping).setOnClickListener(
                v -> new Thread(new PingTask(this, this, host.getText().toString())).start());
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusPoll.run();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(statusPoll);
        super.onPause();
    }

    private void connect() {
        if (StringUtils.isBlank(config.getText().toString())) {
            show(getString(R.string.empty_config));
            return;
        }
        Intent consent = VpnService.prepare(this);
        // prepare returns null once the user has consented, and the start then goes straight
        // through onActivityResult as if consent had just been given.
        if (consent != null) {
            startActivityForResult(consent, REQUEST_VPN);
        } else {
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused consent or any other request leaves the service untouched.
        if (requestCode != REQUEST_VPN || resultCode != RESULT_OK) {
            return;
        }
        Intent start = new Intent(this, TellaTixService.class).setAction(TellaTixService.ACTION_START)
                .putExtra("config", config.getText().toString());
        // From API 26 a service that is to run in the foreground must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(start);
        } else {
            startService(start);
        }
    }

    /** PingTask's result: the latency in ms, or null when the host did not answer. */
    @Override
    public Object invoke(Object result) {
        // PingTask calls this on its own thread, so the view is touched only through
        // runOnUiThread.
        runOnUiThread(() -> show(result != null
                ? getString(R.string.ping_ms, result) : getString(R.string.ping_failed)));
        return Unit.INSTANCE;
    }

    private void showState() {
        String error = TellaTixService.lastError.get();
        String now = getString(TellaTixService.running ? R.string.connected : R.string.disconnected)
                + (error != null ? " (" + error + ")" : "");
        // Only a change of state redraws, and the redraw reuses the current message.
        if (!now.equals(state)) {
            state = now;
            show(message);
        }
    }

    private void show(String text) {
        message = text;
        // An empty message shows state alone; otherwise the two are joined, as with the
        // disconnected text and the empty_config message.
        status.setText(message.isEmpty() ? state : state + " · " + message);
    }
}
