package monitor;

import app.network.MonitorCommand;

import g2.x_2;

public final class NetworkMonitor {
    /** Runs the command to its end on the calling thread. */
    public static Object execute(MonitorCommand command) {
        return x_2.k(command);
    }
}
