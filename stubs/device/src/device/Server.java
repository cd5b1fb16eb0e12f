/*
 * Part of the device stand-in: makes sure the server stand-in (stubs/server) answers on this machine,
 * starting it as a child process when nothing listens on its port.
 */
package device;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

class Server {
    private static Process process;

    static synchronized void ensure() {
        if (listening())
            return;
        File root = new File("").getAbsoluteFile();
        while (!new File(root, "stubs/server").isDirectory())
            root = root.getParentFile();
        File server = new File(root, "stubs/server/target");
        try {
            String cp = new File(server, "classes") + File.pathSeparator
                    + new String(Files.readAllBytes(new File(server, "classpath.txt").toPath())).trim();
            File log = new File("target/server.log");
            log.getParentFile().mkdirs();
            process = new ProcessBuilder("java", "-cp", cp, "stubs.server.Server", "" + Device.HTTP, "" + Device.SOCKET)
                    .directory(root).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 600 && !listening(); i++)
                Thread.sleep(100);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("server stand-in: " + e.getMessage(), e);
        }
        if (!listening())
            throw new IllegalStateException("server stand-in did not start, see target/server.log");
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", Device.HTTP)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
