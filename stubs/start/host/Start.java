/*
 * The start command's entry point (host side): runs host.AppRun under Robolectric in this JVM.
 * Usage: Start <pictures folder> <output folder> [step ...]
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: Start <pictures folder> <output folder> [step ...]");
            System.exit(2);
        }
        System.setProperty("start.pictures", args[0]);
        System.setProperty("start.out", args[1]);
        System.setProperty("start.steps", String.join("\n", java.util.Arrays.copyOfRange(args, 2, args.length)));
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
