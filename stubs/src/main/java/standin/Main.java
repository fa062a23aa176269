// Stand-in server: the start; loads one plug-in jar, ticks 20 times a second and reads console lines.
package standin;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar standin-server.jar <plugin.jar> [server-folder]");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(new File(args.length > 1 ? args[1] : "run"));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // end of input stops the server as well
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.trim();
                if (line.equals("stop")) {
                    server.stop();
                    System.exit(0);
                } else if (line.startsWith("join ")) {
                    server.join(line.substring(5).trim());
                } else if (!line.isEmpty() && !server.dispatchCommand(server.getConsoleSender(), line)) {
                    System.out.println("Unknown command.");
                }
            }
            server.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
    }
}
