package com.ixbevan.asmackInt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixbevan.asmack.SmackUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's and the Qt side's part around the app under Robolectric, for the start and the
 * tests: launches AsmackInt and its splash, copies the default avatar into the files directory,
 * and starts the XMPP stand-in when nothing listens on 5222.
 */
public final class AppHost {
    public static final String SERVER = "127.0.0.1";

    public static BaiduActivity splash;

    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private AppHost() {
    }

    public static void startServer() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        new File("target").mkdirs();
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "chathost.XmppServer")
                .redirectErrorStream(true).redirectOutput(new File("target/xmpp-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
            }
        }));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket(SERVER, 5222)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Launches AsmackInt as Android would (create, start, resume), then the splash it asks for. */
    public static ActivityController<AsmackInt> launch() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        printed.reset();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        ActivityController<AsmackInt> activity = Robolectric.buildActivity(AsmackInt.class).create().start().resume();
        Intent next = shadowOf(activity.get()).getNextStartedActivity();
        splash = Robolectric.buildActivity(BaiduActivity.class, next).create().start().resume().get();
        idle();
        try (InputStream avatar = app.getAssets().open("default.png")) {
            Files.copy(avatar, new File(app.getFilesDir(), "default.png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        SmackUtility.getInstance().configServerDoamin(SERVER);
        return activity;
    }

    /** Waits, idling the main looper, until the condition holds; false after ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until the text has been printed since the launch, the native side's calls among it. */
    public static boolean printed(String text) throws InterruptedException {
        return await(() -> printed.toString(StandardCharsets.UTF_8).contains(text));
    }

    /** Lets broadcasts sent from Smack's threads reach MyReceiver on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
