package com.dranerio.centaur;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Tweet class.
 */
public class Tweet {
    
    /** 
     * The Tweet page URL, requested in English.
     * 
     * The '<ID>' is replaced with the Tweet's id.
     */
    private static final String TWEETURL = Main.TWITTERURL + "/placeholder/status/<ID>?lang=en";

    /** The Tweet's id */
    private String id;
    
    /** The User who posted the Tweet */
    private User tweeter;
    
    /** The Retweets Number */
    private int retweets;
    
    /** The Likes Number */
    private int likes;
    
    /** The Timestamp */
    private String timestamp;
    
    /** The Tweet message */
    private String message;
    
    /**
     * Creates a new Tweet using the specified id.
     * 
     * @param id The Tweet's id 
     * @throws IllegalArgumentException If the Tweet's information can't be fetched
     * @see #getId()
     */
    public Tweet(String id) {
        this.id = id;
        try {
            Document doc = Jsoup.connect(TWEETURL.replace("<ID>", id)).get();
            // The id is taken from the profile link. Building the User makes further requests, and
            // if that fails the whole Tweet fails.
            this.tweeter = new User(doc.getElementsByAttributeValue("class", "account-group js-account-group js-action-profile js-user-profile-link js-nav").attr("data-user-id"));
            // "Retweets 12" becomes "12", and "Retweet 1" becomes "1". With no matching element
            // the text is empty and the count is 0.
            String retweets = doc.getElementsByAttributeValue("class", "request-retweeted-popup").text().replace("Retweets ", "").replace("Retweet ", "");
            this.retweets = retweets.isEmpty() ? 0 : Integer.valueOf(retweets);
            String likes = doc.getElementsByAttributeValue("class", "request-favorited-popup").text().replace("Likes ", "").replace("Like ", "");
            this.likes = likes.isEmpty() ? 0 : Integer.valueOf(likes);
            // get(0) throws when no element has class "time", which fails the constructor.
            this.timestamp = doc.getElementsByClass("time").get(0).getElementsByAttributeValue("class", "tweet-timestamp js-permalink js-nav js-tooltip").attr("title");
            this.message = doc.getElementsByAttributeValue("class", "TweetTextSize TweetTextSize--28px js-tweet-text tweet-text").text();
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to fetch tweet information of " + TWEETURL.replace("<ID>", id));
            e.printStackTrace();
            throw new IllegalArgumentException("Could not fetch tweet information of " + id, e);
        }
    }
    
    /**
     * Gets the Tweet's id.
     * 
     * @return this id
     */
    public String getId() {
        return id;
    }
    
    /**
     * Gets the Tweeter of the Tweet.
     * 
     * @return this The Tweeter 
     * @see User
     */
    public User getTweeter() {
        return tweeter;
    }
    
    /**
     * Gets the Retweets Number.
     * 
     * @return The Retweets Number
     */
    public int getRetweets() {
        return retweets;
    }
    
    /**
     * Gets the Likes Number.
     * 
     * @return The Likes Number
     */
    public int getLikes() {
        return likes;
    }
    
    /** 
     * Gets the Tweet's Timestamp.
     * 
     * @return The Tweet's Timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }
    
    /**
     * Gets the Tweet's message.
     * 
     * @return The Tweet's message
     */
    public String getMessage() {
        return message;
    }
    
    /**
     * Gets the Tweet's Likes Preview List.
     * 
     * @return The List of User's who have probably liked this Tweet
     */
    public List<User> getLikesPreview() {
        List<User> users = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(TWEETURL.replace("<ID>", id)).get();
            // The page is fetched again. If building any one User throws, nothing has been added
            // yet, so an empty list is returned.
            users.addAll(doc.getElementsByAttributeValue("class", "js-profile-popup-actionable js-user-tipsy js-tooltip").stream().map((user) -> new User(user.attr("data-user-id"))).collect(Collectors.toList()));
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to get the Likes Preview of " + TWEETURL.replace("<ID>", id));
        }
        return users;
    }
    
    /**
     * Dumps all possible information about this Tweet.
     * 
     * @return The Tweet's Dump
     */
    public String dump() {
        // tweeter is set whenever the constructor has returned.
        return "==== BEGIN DUMP ====\n" + "ID: " + id + "\nTweeter: " + tweeter.getId() + "\nRetweets: " + retweets + "\nLikes: " + likes + "\nTimestamp: " + timestamp + "\nMessage: " + message + "\n===== END DUMP =====";
    }
    
    @Override
    public boolean equals(Object o) {
        // Two Tweets are equal when their ids match, whatever else was fetched.
        return o instanceof Tweet && this.id.equals(((Tweet) o).id);
    }
}
