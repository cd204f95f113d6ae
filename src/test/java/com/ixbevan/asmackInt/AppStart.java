package com.ixbevan.asmackInt;

import com.alvonor.broadreceiver.MyReceiver;
import com.alvonor.broadreceiver.MySender;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as Android: launches AsmackInt and its splash, then does the Qt
 * side's part, running the session file that -Dsession names. Each line is a public static method
 * of AsmackInt, or MySender's setLogFlag, with its arguments, all split by '|'; '#' starts a
 * comment line. Not one of the tests: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        AppHost.startServer();
        AppHost.launch();
        System.out.println("AsmackInt launched; splash " + (AppHost.splash.isFinishing()
                ? "failed and returned to AsmackInt" : "still showing"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("session")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\|", -1);
            String[] args = new String[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = words[i + 1].trim();
            }
            System.out.println(words[0].trim() + Arrays.toString(args) + " -> " + call(words[0].trim(), args));
            // Messages arrive on Smack's threads; their broadcasts reach MyReceiver on the main looper.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                AppHost.idle();
            }
        }
    }

    private static Object call(String name, String[] args) throws Exception {
        if (name.equals("setLogFlag")) {
            MySender.getInstance().setLogFlag(Boolean.parseBoolean(args[0]));
            AppHost.idle();
            return "MyReceiver.logFlag = " + MyReceiver.logFlag;
        }
        for (Method method : AsmackInt.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                return method.invoke(null, (Object[]) args);
            }
        }
        throw new IllegalArgumentException("AsmackInt has no static " + name + " of " + args.length + " arguments");
    }
}
