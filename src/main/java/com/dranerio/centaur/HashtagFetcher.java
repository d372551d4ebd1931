/*
 * Scrapes a User's profile page for hashtags linked from its timeline items and returns them as a
 * set of decoded names. Any network or parse failure is logged, and whatever was gathered so far
 * is returned instead of an exception.
 */
package com.dranerio.centaur;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches Hashtags used by specified Users.
 * 
 * @see User
 */
public class HashtagFetcher {
    
    /** The User */
    private User user;
    
    public HashtagFetcher(User user) {
        this.user = user;
    }
    
    /** 
     * Fetches the set of Hashtags.
     * 
     * @return The set of Hashtags used by the User
     */
    public Set<String> fetchHashtags() {
        Set<String> hashtags = new HashSet<>();
        try {
            Document doc = Jsoup.connect(Main.TWITTERURL + "/" + user.getScreenName() + "?lang=en").get();
            Elements body = doc.getElementsByAttributeValueStarting("class", "js-stream-item stream-item stream-item expanding-stream-item");
            for (Element el : body) {
                // Splitting on "/hashtag/" puts a hashtag name at the start of every piece after
                // the first. For example, "news?src=hash..." yields "news" once it is cut at
                // "?src=hash". The first piece, the item's own tag, is skipped.
                for (String s : el.outerHtml().split("/hashtag/")) {
                    if (!s.startsWith("<li class=\"js-stream-item stream-item stream-item expanding-stream-item")) {
                        hashtags.add(URLDecoder.decode(s.split("\\?src=hash")[0], "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to get hashtags by " + user);
        }
        return hashtags;
    }
    
}
