/*
 * Measures round-trip latency to a host in whole milliseconds and hands the result, or null, to
 * the callback on the thread that calls run. It runs system ping commands in turn and parses the
 * first time value from each output. Only if none yields a number does it fall back to a timed
 * InetAddress.isReachable. Failures along the way are swallowed, so run ends with one callback
 * call unless the callback itself throws.
 */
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
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import text.GroupValues;
import text.MatcherMatchResult;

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
        // Three variants, each sending a single probe with a 2 second limit. The first two use the
        // full binary path with -W (per-reply timeout) and then -w (overall deadline), to cover
        // ping builds that accept only one of them. The third relies on PATH.
        List commands = CollectionsKt.listOf(new List[]{
                CollectionsKt.listOf(new String[]{"/system/bin/ping", "-c", "1", "-W", "2", host}),
                CollectionsKt.listOf(new String[]{"/system/bin/ping", "-c", "1", "-w", "2", host}),
                CollectionsKt.listOf(new String[]{"ping", "-c", "1", "-W", "2", host})});
        // Case-insensitive and multiline; "time=12.3 ms" or "time<1 ms"
        // match, capturing 12.3 or 1.
        Pattern pattern = Pattern.compile("time[=<]?\\s*(\\d+(?:\\.\\d+)?)\\s*ms", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        pattern.getClass();
        Iterator it = commands.iterator();
        // Tries each ping command in turn; falls back to InetAddress.isReachable.
        while (true) {
            boolean hasNext = it.hasNext();
            // Reset on every pass; since the loop breaks as soon as a number is found, null here
            // means no earlier command produced a latency.
            num = null;
            if (!hasNext) {
                try {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    boolean isReachable = InetAddress.getByName(host).isReachable(2000);
                    // Times the whole name lookup plus the reachability check, so DNS time is
                    // included. For example, 35 ms gives 35, while an unreachable host or a 0 ms
                    // reading gives null.
                    long elapsed = (int) (SystemClock.elapsedRealtime() - elapsedRealtime);
                    if (isReachable && elapsed > 0) {
                        num = Integer.valueOf((int) elapsed);
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
            try {
                // Merges stderr into stdout so error text goes through the same stream. A missing
                // binary throws from start, and the catch moves on to the next command.
                Process process = new ProcessBuilder((List) it.next()).redirectErrorStream(true).start();
                // A ping still running after 5 seconds is destroyed without reading its output.
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroy();
                } else {
                    InputStream inputStream = process.getInputStream();
                    inputStream.getClass();
                    Charset charset = Charsets.UTF_8;
                    Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    StringWriter stringWriter = new StringWriter();
                    char[] buffer = new char[8192];
                    // Drains the whole output in 8192-char chunks until read returns -1.
                    for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                        stringWriter.write(buffer, 0, read);
                    }
                    // Destroying the finished process also closes the stream under the reader.
                    process.destroy();
                    String output = stringWriter.toString();
                    output.getClass();
                    Matcher matcher = pattern.matcher(output);
                    matcher.getClass();
                    // find(0) takes the first match anywhere in the output, so only the first time
                    // value counts.
                    MatcherMatchResult matchResult = !matcher.find(0) ? null : new MatcherMatchResult(matcher, output);
                    if (matchResult != null) {
                        GroupValues groupValues = matchResult.groupValues;
                        // Group values are built lazily on first use and cached on the match
                        // result.
                        if (groupValues == null) {
                            groupValues = new GroupValues(matchResult);
                            matchResult.groupValues = groupValues;
                        }
                        String str = groupValues.get(1);
                        Double latency = null;
                        try {
                            // Example: "time=12.7 ms" parses to 12.7 and is truncated toward zero
                            // to 12, and "time<1 ms" gives 1. "time=0.5 ms" gives 0, which unlike
                            // the isReachable path is still reported, not treated as null.
                            if (StringsKt.toDoubleOrNull(str) != null) {
                                latency = Double.valueOf(Double.parseDouble(str));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        if (latency != null) {
                            num = Integer.valueOf((int) latency.doubleValue());
                        }
                        // Stops at the first command that yields a number; otherwise the loop
                        // tries the next command.
                        if (num != null) {
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        callback.invoke(num);
    }
}
