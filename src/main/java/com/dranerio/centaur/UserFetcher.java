package com.dranerio.centaur;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches User IDs that use specified Hashtags.
 * 
 * @see User
 */
public class UserFetcher {
    
    /** The Hashtag to analyze */
    private String hashtag;

    public UserFetcher(String hashtag) {
        // Only one leading "#" is removed: "#abc" and "abc" fetch the same page, while "##abc"
        // keeps one "#".
        this.hashtag = hashtag.startsWith("#") ? hashtag.substring(1) : hashtag;
    }
    
    /**
     * Fetches the set of User IDs which used the Hashtag.
     * It requests https://twitter.com/hashtag/<hashtag>?lang=en and reads the
     * 'data-user-id' attribute of each Tweet on that page.
     * 
     * @return The set of User IDs 
     */
    public Set<String> fetchUsers() {
        Set<String> users = new HashSet<>();
        try {
            // The hashtag goes into the URL as it stands, without encoding.
            Document doc = Jsoup.connect(Main.TWITTERURL + "/hashtag/" + hashtag + "?lang=en").get();
            // The prefix must match the markup exactly, including the double space. Tweets lacking
            // data-user-id add "" to the set.
            users.addAll(doc.getElementsByAttributeValueStarting("class", "tweet original-tweet js-original-tweet js-stream-tweet js-actionable-tweet js-profile-popup-actionable  dismissible-content").stream().map((el) -> el.attr("data-user-id")).collect(Collectors.toList()));
        } catch (Exception e) {
            // addAll runs only after the stream finishes, so any failure returns an empty set.
            Main.getLogger().severe("An error occured while trying to get users by " + hashtag);
        }
        return users;
    }
 
}
