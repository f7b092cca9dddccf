package app.network;

import android.os.SystemClock;

import com.tellatix.tellatix.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

/**
 * Measures latency to host in whole milliseconds and passes it, or null if nothing worked, to
 * callback.
 */
public final class PingTask implements Runnable {

    public final Function1 callback;
    public final MainActivity activity;
    public final String host;

    public PingTask(Function1 callback, MainActivity activity, String host) {
        this.callback = callback;
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void run() {
        Integer num;
        // Tried in order; only the binary path and the -W or -w flag differ between them.
        List commands = s1.h_2.t(new List[]{
                s1.h_2.t(new String[]{"/system/bin/ping", "-c", "1", "-W", "2", host}),
                s1.h_2.t(new String[]{"/system/bin/ping", "-c", "1", "-w", "2", host}),
                s1.h_2.t(new String[]{"ping", "-c", "1", "-W", "2", host})});
        // Flags 66 are CASE_INSENSITIVE (2) plus MULTILINE (64); "time=12.3 ms" or "time<1 ms"
        // match, capturing 12.3 or 1.
        Pattern pattern = Pattern.compile("time[=<]?\\s*(\\d+(?:\\.\\d+)?)\\s*ms", 66);
        pattern.getClass();
        Iterator it = commands.iterator();
        // Tries each ping command in turn; falls back to InetAddress.isReachable.
        while (true) {
            boolean hasNext = it.hasNext();
            // Reset on every pass, so a command that yields no time leaves num null.
            num = null;
            if (!hasNext) {
                try {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    boolean isReachable = InetAddress.getByName(host).isReachable(2000);
                    // isReachable waits up to 2000 ms; a reachable host measured at 0 ms still
                    // yields null.
                    long elapsed = (int) (SystemClock.elapsedRealtime() - elapsedRealtime);
                    if (isReachable && elapsed > 0) {
                        num = Integer.valueOf((int) elapsed);
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
            // Any failure, including a ping binary that cannot be started, just moves on to the
            // next command.
            try {
                Process process = new ProcessBuilder((List) it.next()).redirectErrorStream(true).start();
                // When e.e_2.C(process) is false the output is not read and the process is passed
                // to e.e_2.A.
                if (!e.e_2.C(process)) {
                    e.e_2.A(process);
                } else {
                    InputStream inputStream = process.getInputStream();
                    inputStream.getClass();
                    Charset charset = f2.a_2.a;
                    Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    StringWriter stringWriter = new StringWriter();
                    char[] buffer = new char[8192];
                    for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                        stringWriter.write(buffer, 0, read);
                    }
                    // Destroying the finished process also closes the stream under the reader.
                    e.e_2.A(process);
                    String output = stringWriter.toString();
                    output.getClass();
                    Matcher matcher = pattern.matcher(output);
                    matcher.getClass();
                    f2.d_2 matchResult = !matcher.find(0) ? null : new f2.d_2(matcher, output);
                    if (matchResult != null) {
                        f2.c_2 groupValues = (f2.c_2) matchResult.h;
                        if (groupValues == null) {
                            groupValues = new f2.c_2(matchResult);
                            matchResult.h = groupValues;
                        }
                        String str = (String) groupValues.get(1);
                        Double latency = null;
                        try {
                            if (f2.j_2.Y(str)) {
                                latency = Double.valueOf(Double.parseDouble(str));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        if (latency != null) {
                            // Truncates toward zero: 12.9 ms becomes 12, and 0.5 ms becomes 0,
                            // which still counts and stops the loop.
                            num = Integer.valueOf((int) latency.doubleValue());
                        }
                        if (num != null) {
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // Every path reaches here, so callback gets exactly one value per run.
        callback.invoke(num);
    }
}
