/*
 * Part of the device stand-in: the phone itself. Starts the app under Robolectric and reads commands,
 * one a line, from standard input or from the file named as the first argument.
 */
package device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class DeviceMain {
    public static void main(String[] args) {
        // A system property, since Robolectric loads this class again in its sandbox.
        if (args.length > 0)
            System.setProperty("device.script", args[0]);
        org.junit.runner.Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println("error: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void run() throws IOException {
            Device device = Device.start();
            System.out.println("started: " + device.top().getClass().getName());
            String script = System.getProperty("device.script");
            Reader source = script != null ? new FileReader(script) : new InputStreamReader(System.in);
            try (BufferedReader in = new BufferedReader(source)) {
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println("> " + line);
                    System.out.print(device.run(line));
                    System.out.flush();
                }
            }
        }
    }
}
