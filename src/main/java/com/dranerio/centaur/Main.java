/*
 * Runs an interactive console that reads one Command per line and dispatches on its name to User,
 * UserFetcher, HashtagFetcher or DaeshFetcher. Results go out through the shared logger and, when
 * a file name is given, into a file. Every command except fetchdaesh finishes on the main thread
 * before the next line is read. fetchdaesh starts a background thread and returns at once, so its
 * log lines interleave with later commands.
 */
package com.dranerio.centaur;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Centaur is a Twitter Fetcher Tool.
 * It supports user dumping and collecting User IDs and Hashtags
 * through an interactive console.
 */
public class Main {
    
    /** Version number of Centaur */   
    private static final String VERSION = "1.0.0";
    
    /** The address that Twitter's pages are fetched from, set by the property centaur.twitter */
    public static final String TWITTERURL = System.getProperty("centaur.twitter", "https://twitter.com");
    
    /** The Centaur Logger */
    private static Logger logger = Logger.getLogger("Centaur");
    
    // Entry point: reads and runs console commands until "exit".
    public static void main(String[] arguments) {
        // The Centaur logger passes records up to its parent. Removing the parent's handlers keeps
        // each message from also being printed by the default console handler.
        for (Handler handler : logger.getParent().getHandlers()) {
            logger.getParent().removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                // Each record is formatted as time, level and raw message, such as "14:05:09
                // [INFO] Done!".
                String message = new SimpleDateFormat("HH:mm:ss").format(new Date(logRecord.getMillis())) + " [" + logRecord.getLevel().toString() + "] " + logRecord.getMessage();
                // The backspace erases the ">" prompt left after the previous message, and the
                // prompt is printed again afterwards. This keeps background output from the crawl
                // thread from stranding the prompt mid-line.
                System.out.print("\b");
                System.out.println(message);
                System.out.print(">");
            }
            @Override
            public void close() {}
            @Override
            public void flush() {}
        });
        logger.info("Welcome to Centaur. Type help to get started!");        
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            // This blocks for one line. At end of input readLine yields null, Command catches the
            // resulting failure and leaves the name null, and the first branch below then treats
            // that as exit.
            Command command = new Command(console);
            String args[] = command.getArgs();
            // Names are matched by prefix, so "exitnow" also exits and "helpme" shows help.
            if (command.getName() == null || command.getName().startsWith("exit")) {
                logger.info("Bye!");
                return;
            } else if (command.getName().startsWith("help")) {
                logger.info("help - Displays help screen.");
                logger.info("about - Displays about screen.");
                logger.info("exit - Exits the program.");
                logger.info("fetchuserid <username> - Fetches the User ID of specified Usernames (Use , to separate).");
                logger.info("fetchusers <hashtags> [filename] - Fetches User IDs that used specified Hashtags (Use , to separate). Optionally specify a file name to save the User IDs.");
                logger.info("fetchhashtags <users> [filename] - Fetches Hashtags that specified Users used (Use , to separate). Optionally specify a file name to save the Hashtags.");
                logger.info("dumpuser <users> [filename] - Dumps all the info about specified Users (Use , to separate). Optionally specify a file name to save the info.");
                logger.info("fetchdaesh <seed> <cap> [filename] - Fetches <cap> possible Daesh accounts using a specified seed User. Optionally specify a file name to save the Users.");
            } else if (command.getName().startsWith("about")) {
                logger.info("Centaur v" + VERSION);
                logger.info("Credits to Quillfeather.");
                logger.info("Contact: Quillfeather on DraneRio IRC.");
                logger.info("We are Anonymous");
                logger.info("We are Legion");
                logger.info("We do not forgive");
                logger.info("We do not forget");
                logger.info("Expect us");
            } else if (command.getName().startsWith("fetchuserid")) {
                // Arguments come from splitting on single spaces, so a comma-separated list must
                // not contain spaces, as in "fetchuserid a,b".
                if (args.length < 1) {
                    logger.warning("Please provide the Usernames!");
                    continue;
                }
                String users[] = args[0].split(",");
                for (String user : users) {
                    logger.info("Fetching User ID of " + user + "...");
                    // getIdByScreenName returns an empty string when the lookup fails, so an
                    // unknown name prints an empty ID.
                    logger.info("User ID of " + user + ": " + User.getIdByScreenName(user));
                }
            } else if (command.getName().startsWith("fetchusers")) {
                if (args.length < 1) {
                    logger.warning("Please provide the Hashtags!");
                    continue;
                }
                String fileName = null;
                if (args.length >= 2) {
                    fileName = args[1];
                }
                try {
                    // The file is opened before any fetching. A file name that cannot be opened
                    // therefore aborts the whole command through the outer catch before any
                    // request is made.
                    PrintWriter writer = null;
                    if (fileName != null) {
                        writer = new PrintWriter(fileName);
                        writer.println("======= BEGIN LINKS LIST =====");
                    }
                    String hashtags[] = args[0].split(",");
                    // The set merges IDs found under several hashtags, so a user who used both
                    // hashtags in "fetchusers a,b" is listed once. Iteration order is unspecified.
                    Set<String> users = new HashSet<>();
                    for (String hashtag : hashtags) {
                        logger.info("Fetching User IDs of " + hashtag + "...");
                        users.addAll(new UserFetcher(hashtag).fetchUsers());
                    }
                    for (String user : users) {
                        logger.info(user);
                        if (fileName != null) {
                            writer.println("https://twitter.com/intent/user?user_id=" + user);
                        }
                    }
                    if (fileName != null) {
                        writer.println("======== END LINKS LIST ======");
                        writer.close();
                    }
                    logger.info("Done!");
                } catch (Exception e) {
                    // This is reached mainly when the file cannot be opened, because UserFetcher
                    // catches its own failures and returns an empty set.
                    logger.severe("An error occured while trying to save the User IDs!");
                }
            } else if (command.getName().startsWith("fetchhashtags")) {
                if (args.length < 1) {
                    logger.warning("Please provide the Users!");
                    continue;
                }
                String fileName = null;
                if (args.length >= 2) {
                    fileName = args[1];
                }
                try {
                    PrintWriter writer = null;
                    if (fileName != null) {
                        writer = new PrintWriter(fileName);
                        writer.println("======= BEGIN HASHTAG LIST =====");
                    }
                    String users[] = args[0].split(",");
                    Set<String> hashtags = new HashSet<>();
                    for (String user : users) {
                        logger.info("Fetching Hashtags of " + user + "...");
                        // User's constructor throws IllegalArgumentException when the user can't
                        // be fetched. Catching it per user lets the remaining users still be
                        // processed.
                        try {
                            hashtags.addAll(new HashtagFetcher(new User(user)).fetchHashtags());
                        } catch (IllegalArgumentException e) {
                            logger.severe("An error occured while trying to fetch the Hashtags of " + user + "!");
                        }
                    }
                    for (String hashtag : hashtags) {
                        logger.info(hashtag);
                        if (fileName != null) {
                            // The file receives hashtag page links, while the console shows only
                            // the bare decoded names.
                            writer.println("https://twitter.com/hashtag/" + hashtag);
                        }
                    }
                    if (fileName != null) {
                        writer.println("========= END HASHTAG LIST =======");
                        writer.close();
                    }
                    logger.info("Done!");
                } catch (Exception e) {
                    logger.severe("An error occured while trying to save the Hashtags!");
                }
            } else if (command.getName().startsWith("dumpuser")) {
                if (args.length < 1) {
                    logger.warning("Please provide the Users!");
                    continue;
                }
                String fileName = null;
                if (args.length >= 2) {
                    fileName = args[1];
                }
                String users[] = args[0].split(",");
                // The writer is created lazily on the first successful dump, so no file is made
                // when every user fails. If opening it fails, that user is reported as failed and
                // the next user tries again.
                PrintWriter writer = null;
                for (String user : users) {
                    logger.info("Dumping User " + user + "...");
                    try {
                        String dump = new User(user).dump();
                        logger.info(dump);
                        if (fileName != null) {
                            if (writer == null) {
                                writer = new PrintWriter(fileName);
                            }
                            writer.println(dump);
                        }
                    } catch (Exception e) {
                        logger.severe("An error occured while trying to dump User " + user + "!");
                    }
                }
                // The writer is still null here when no file name was given or no dump succeeded.
                if (writer != null) {
                    writer.close();
                }
                logger.info("Done!");
            } else if (command.getName().startsWith("fetchdaesh")) {
                // The seed and cap are required, and args[2] optionally names the output file.
                if (args.length < 2) {
                    logger.warning("Please provide the seed User and maximum capacity!");
                    continue;
                }
                logger.info("Fetching possible Daesh accounts..");
                String fileName = null;
                if (args.length >= 3) {
                    fileName = args[2];
                }
                try {
                    // Arguments are evaluated left to right, so the seed User is fetched before
                    // the cap is parsed. start() returns immediately, and the crawl reports
                    // through the logger while the console keeps reading commands.
                    new DaeshFetcher(new User(args[0]), Integer.valueOf(args[1]), fileName).start();
                } catch (NumberFormatException e) {
                    logger.warning("Please provide the maximum capacity as a number!");
                } catch (IllegalArgumentException e) {
                    logger.severe("An error occured while trying to fetch the seed User " + args[0] + "!");
                }
            } else {
                logger.warning("Unknown Command! Use help for all available Commands!");
            }
        }
    }
    
    /**
     * Gets the project's logger.
     * 
     * @return The Centaur Logger
     */
    public static Logger getLogger() {
        // Every class logs through this one instance, but the custom console handler exists only
        // once main has installed it.
        return logger;
    }
    
}
