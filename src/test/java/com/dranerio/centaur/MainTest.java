package com.dranerio.centaur;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests the console of {@link Main} as a user types into it.
 */
public class MainTest {

    /**
     * Runs {@link Main#main(String[])} on the typed lines.
     * 
     * @param typed The lines typed into the console, ending with exit
     * @return What the console printed
     */
    static String type(String... typed) {
        // Saved so that the finally block restores them even if main throws. Other tests in the
        // same JVM rely on the real streams.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The trailing newline ends the last typed line, normally exit.
            System.setIn(new ByteArrayInputStream((String.join("\n", typed) + "\n").getBytes(StandardCharsets.UTF_8)));
            // Autoflush makes everything printed reach the buffer before it is read.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** The console answers help, about, unknown words and missing names, and ends on exit. */
    @Test
    public void console() {
        String printed = type("help", "about", "hello", "fetchuserid", "exit");
        // The help text puts a space after each command name.
        for (String command : new String[] {"help", "about", "exit", "fetchuserid", "fetchusers", "fetchhashtags", "dumpuser", "fetchdaesh"}) {
            assertTrue(printed.contains("[INFO] " + command + " "), command);
        }
        assertTrue(printed.contains("Centaur v1.0.0"));
        assertTrue(printed.contains("[WARNING] Unknown Command!"));
        assertTrue(printed.contains("[WARNING] Please provide the Usernames!"));
        // After Bye the console has printed one more prompt with no newline.
        assertTrue(printed.endsWith("[INFO] Bye!" + System.lineSeparator() + ">"));
    }
}
