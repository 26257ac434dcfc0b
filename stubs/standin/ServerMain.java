// Stand-in for the Paper server (host): the console main; plugins/*.jar, 20 ticks a second, lines from standard input.
package standin;

import java.io.*;
import java.util.concurrent.*;

public class ServerMain {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Host host = new Host(new File(".").getAbsoluteFile());
        host.setEcho(true);
        host.loadPlugins();
        host.enablePlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) if (!l.isBlank()) lines.add(l);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Lines run on this (main) thread; between them it ticks every 50 ms.
        for (long next = System.nanoTime(); host.isRunning(); ) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                host.tick(1);
                next = Math.max(next + 50_000_000L, System.nanoTime() - 1_000_000_000L);
                continue;
            }
            host.print("> " + line);
            try {
                host.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        System.exit(0);
    }
}
