package com.dranerio.centaur;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Crawls the Followers Preview Lists starting from a seed User,
 * running in its own thread.
 * 
 * @see User
 */
public class DaeshFetcher extends Thread {
    
    /** The seed User */
    private User seed;
    
    /** The maximum number of possible Users */
    private int cap;
    
    /** The PrintWriter used for storing the found Users */
    private PrintWriter printWriter;
    
    /** The possible Users */
    private List<User> users = new ArrayList<>();
    
    /** The current index of the main loop */
    private int index;
    
    /**
     * The seed is added first, so it counts toward the cap and is never added again as a
     * candidate. A null fileName means nothing is written. If the file can't be opened, the error
     * is logged and the crawl still runs without output.
     */
    public DaeshFetcher(User seed, int cap, String fileName) {
        this.seed = seed;
        this.cap = cap;
        try {
            if (fileName != null) {
                printWriter = new PrintWriter(fileName);
            }
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while starting the DaeshFetcher");
        }
        users.add(seed);
    }
    
    /**
     * Fetches possible suspicious accounts.
     * 
     * The found Users are visited in the order they were found (breadth-first),
     * each adding the not yet known Users of its Followers Preview List, up to the cap.
     */
    @Override
    public void run() {
        // index walks the list while it grows, giving breadth-first order. The loop stops at the
        // cap or once every found User has been visited. With a cap of 1 or less, only the seed is
        // listed.
        while (users.size() < cap && index < users.size()) {
            // The cap is checked again for each candidate because one preview list can add several
            // Users. contains compares Users by id through User.equals.
            users.get(index).getFollowersPreviewList().stream().filter((candidate) -> users.size() < cap && !(users.contains(candidate))).forEach((candidate) -> {
                Main.getLogger().info("Found possible Daesh account " + candidate.getId() + " (" + candidate.getScreenName() + ")");
                users.add(candidate);
                if (printWriter != null) {
                    printWriter.println(candidate.dump());
                }
            });
            index++;
        }
        if (printWriter != null) {
            printWriter.println("======= BEGIN LINKS LIST ========");
            // The links list includes the seed, whose dump is never written above.
            for (User user : users) {
                printWriter.println("https://twitter.com/intent/user?user_id=" + user.getId());
            }
            printWriter.println("======== END LINKS LIST =========");
            printWriter.close();
        }
        Main.getLogger().info("Done!");
    }
   
}
