package com.dranerio.centaur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests each fetching job against the Twitter stand-in in stubs/, started on the address
 * that the property centaur.twitter names.
 */
public class FetchTest {

    /** The running stand-in */
    private static Process standIn;

    /** A folder for the files the jobs write */
    @TempDir
    Path folder;

    /**
     * Starts the stand-in and waits until it answers.
     * 
     * @throws Exception If it can't be started
     */
    @BeforeAll
    public static void startStandIn() throws Exception {
        // The server is started on the port of Main.TWITTERURL, the same base address the jobs and
        // the expected messages below use.
        URI address = URI.create(Main.TWITTERURL);
        // Runs the single-file source with the java of the JVM running the tests, so no PATH
        // lookup or build is needed; inheritIO puts the server's output and errors in the test
        // log.
        standIn = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/TwitterStandIn.java", String.valueOf(address.getPort()), "stubs/twitter.txt").inheritIO().start();
        // Polls up to 150 times, 200 ms apart, so the server has about 30 seconds to start. The
        // first connect that succeeds means the port is bound, and the socket is closed at once.
        for (int i = 0; i < 150; i++) {
            try (Socket socket = new Socket(address.getHost(), address.getPort())) {
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        // Reached only when no connect succeeded in that time.
        fail("The stand-in did not start");
    }

    /** Stops the stand-in. */
    @AfterAll
    public static void stopStandIn() {
        // destroy asks the process to end and does not wait for it to exit.
        standIn.destroy();
    }

    /**
     * Reads a file the job wrote.
     * 
     * @param file The file
     * @return Its lines
     * @throws IOException If it can't be read
     */
    private static List<String> read(Path file) throws IOException {
        // UTF-8 is needed so that lines such as the café hashtag compare equal.
        return Files.readAllLines(file, StandardCharsets.UTF_8);
    }

    /** fetchuserid prints the ids of known names and an error for an unknown one. */
    @Test
    public void fetchUserId() {
        String printed = MainTest.type("fetchuserid alice,bob,nobody", "exit");
        assertTrue(printed.contains("User ID of alice: 1001"));
        assertTrue(printed.contains("User ID of bob: 1002"));
        // The unknown name is reported with the address that was tried. The known names before it
        // still print.
        assertTrue(printed.contains("[SEVERE] An error occured while trying to convert " + Main.TWITTERURL + "/nobody?lang=en to a user id!"));
    }

    /** fetchusers prints the authors of Tweets with the hashtags and saves their links. */
    @Test
    public void fetchUsers() throws IOException {
        Path file = folder.resolve("users.txt");
        String printed = MainTest.type("fetchusers privacy,#opsec " + file, "exit");
        List<String> lines = read(file);
        // Five lines in all: two framing lines and three links. Alice's Tweet with both hashtags
        // therefore gives her id only once.
        assertEquals("======= BEGIN LINKS LIST =====", lines.get(0));
        assertEquals("======== END LINKS LIST ======", lines.get(4));
        for (String id : new String[] {"1001", "1002", "1003"}) {
            // The line separator makes this match a whole line, so an id cannot match inside a
            // longer one.
            assertTrue(printed.contains("[INFO] " + id + System.lineSeparator()), id);
            assertTrue(lines.contains("https://twitter.com/intent/user?user_id=" + id), id);
        }
        assertEquals(5, lines.size());
    }

    /** fetchhashtags prints and saves the decoded hashtags the Users used, past an unknown User. */
    @Test
    public void fetchHashtags() throws IOException {
        Path file = folder.resolve("hashtags.txt");
        String printed = MainTest.type("fetchhashtags alice,nobody,bob " + file, "exit");
        List<String> lines = read(file);
        // café must arrive decoded, although the page links it percent-encoded.
        for (String hashtag : new String[] {"opsec", "privacy", "café"}) {
            assertTrue(printed.contains("[INFO] " + hashtag + System.lineSeparator()), hashtag);
            assertTrue(lines.contains("https://twitter.com/hashtag/" + hashtag), hashtag);
        }
        // Three links plus two more lines, so no hashtag is saved twice.
        assertEquals(5, lines.size());
    }

    /** dumpuser prints every field of each User as the stand-in's data has it and saves all the dumps in order, none for an unknown User. */
    @Test
    public void dumpUser() throws IOException {
        Path file = folder.resolve("dump.txt");
        String printed = MainTest.type("dumpuser alice,nobody,bob " + file, "exit");
        // Lines inside a dump end in \n, and an empty Location or URL still prints its label with
        // a trailing space.
        String alice = "==== BEGIN DUMP ====\nID: 1001\nScreen Name: @alice\nDisplay Name: Alice Doe\nStatus: Digital rights activist\nLocation: Berlin\nURL: https://alice.example.org\nVerified: false\nProfile Picture: https://pbs.example.org/alice.jpg\nFollowers: 2\nFollowing: 3\n===== END DUMP =====";
        String bob = "==== BEGIN DUMP ====\nID: 1002\nScreen Name: @bob\nDisplay Name: Bob\nStatus: Reporter\nLocation: \nURL: \nVerified: true\nProfile Picture: https://pbs.example.org/bob.jpg\nFollowers: 2\nFollowing: 1\n===== END DUMP =====";
        assertTrue(printed.contains(alice));
        assertTrue(printed.contains("[SEVERE] An error occured while trying to dump User nobody!"));
        // An exact match: only the dumps of alice and bob, in the order given, each followed by
        // the system line separator.
        assertEquals(alice + System.lineSeparator() + bob + System.lineSeparator(), Files.readString(file, StandardCharsets.UTF_8));
    }

    /** fetchdaesh crawls the Followers Preview Lists breadth-first, each User once, up to the cap; the console outlives a wrong cap or seed. */
    @Test
    public void fetchDaesh() throws Exception {
        Path file = folder.resolve("daesh.txt");
        // Runs the thread directly rather than through the console, so the test can join it and
        // then read the finished file.
        DaeshFetcher fetcher = new DaeshFetcher(new User("alice"), 4, file.toString());
        fetcher.start();
        fetcher.join();
        String saved = Files.readString(file, StandardCharsets.UTF_8);
        // The seed gets no dump: the file starts with bob, yet alice's id is in the links list.
        // The cap of 4 covers four links but only three dumps.
        assertTrue(saved.startsWith("==== BEGIN DUMP ====\nID: 1002\nScreen Name: @bob\n"));
        assertTrue(saved.contains("ID: 1003\nScreen Name: @carol\n"));
        assertTrue(saved.contains("ID: 1004\nScreen Name: @dave\n"));
        assertTrue(saved.endsWith(("======= BEGIN LINKS LIST ========\n"
                + "https://twitter.com/intent/user?user_id=1001\n"
                + "https://twitter.com/intent/user?user_id=1002\n"
                + "https://twitter.com/intent/user?user_id=1003\n"
                + "https://twitter.com/intent/user?user_id=1004\n"
                + "======== END LINKS LIST =========\n").replace("\n", System.lineSeparator())));
        // Splitting around n markers gives n + 1 pieces, for example 4 pieces for 3 dumps.
        assertEquals(3, saved.split("BEGIN DUMP").length - 1);
        // A cap that is not a number and an unknown seed must each print a message without ending
        // the console, so exit is still read.
        String printed = MainTest.type("fetchdaesh alice many", "fetchdaesh nobody 4", "exit");
        assertTrue(printed.contains("[WARNING] Please provide the maximum capacity as a number!"));
        assertTrue(printed.contains("[SEVERE] An error occured while trying to fetch the seed User nobody!"));
    }

    /** A User's timeline, following preview and a Tweet's likes preview and dump. */
    @Test
    public void publicCalls() {
        User alice = new User("alice");
        List<Tweet> timeline = alice.getTimeLine();
        assertEquals(2, timeline.size());
        Tweet tweet = timeline.get(0);
        // Likes: 2 agrees with the two likers in the preview checked below.
        assertEquals("==== BEGIN DUMP ====\nID: 5001\nTweeter: 1001\nRetweets: 2\nLikes: 2\nTimestamp: 10:15 AM - 1 Jan 2016\nMessage: Stay safe online #opsec #privacy\n===== END DUMP =====", tweet.dump());
        assertEquals("==== BEGIN DUMP ====\nID: 5002\nTweeter: 1001\nRetweets: 0\nLikes: 0\nTimestamp: 9:30 PM - 2 Jan 2016\nMessage: Meeting at the #café tonight\n===== END DUMP =====", timeline.get(1).dump());
        assertEquals(List.of("1002", "1003"), tweet.getLikesPreview().stream().map(User::getId).collect(Collectors.toList()));
        Tweet single = new Tweet("5003");
        // Tweet 5003 has exactly one retweet and one like, which the page shows with the singular
        // word.
        assertEquals(1, single.getRetweets());
        assertEquals(1, single.getLikes());
        // An id with no Tweet page makes the constructor throw.
        assertThrows(IllegalArgumentException.class, () -> new Tweet("9999"));
        assertEquals(List.of("bob", "carol", "erin"), alice.getFollowingPreviewList().stream().map(User::getScreenName).collect(Collectors.toList()));
    }
}
