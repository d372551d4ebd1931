package com.dranerio.centaur;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * User class.
 * 
 */
public class User {
    
    /** 
     * The intent page URL of a User, requested in English.
     * <ID> is replaced with the User's id.
     */
    private static final String IDURL = Main.TWITTERURL + "/intent/user?user_id=<ID>&lang=en";

    /** The profile page URL; <SCREENNAME> is replaced with the screen name. */
    private static final String PROFILEURL = Main.TWITTERURL + "/<SCREENNAME>?lang=en";
    
    /** The User's ID */
    private String id;
    
    /** Whose profile URL is: https://twitter.com/<SCREENNAME> */
    private String screenName;
    
    /** Sometimes identical to the 'screenName' */
    private String displayName;
    
    /** The profile note */
    private String status;
    
    /** The Location set on Profile Bio */
    private String location;
    
    /** The External URL Link set on Profile Bio */
    private String url;
    
    /** The 'Verified' Flag denotes a logo on the profile pages */
    private boolean verified;
    
    /** The Profile Picture */
    private String profilePicture;
    
    /** The Number of Followers, shown on the profile page */
    private int followers;
    
    /** The Number of Following, shown on the profile page */
    private int following;
    
    /**
     * Creates a new User using the specified identifier.
     * 
     * @param identifier The screen name/username OR the User ID
     * @throws IllegalArgumentException If the User's information can't be fetched
     * @see #getId()
     */
    public User(String identifier) {
        // An optional minus sign and decimal part are accepted, so "-5" and "1.5" count as ids.
        // Anything else is treated as a screen name and costs one extra page request.
        if (!identifier.matches("-?\\d+(\\.\\d+)?")) {
            // Returns "" when the lookup fails, hence the empty check below.
            this.id = getIdByScreenName(identifier);
        } else {
            this.id = identifier;
        }
        try {
            // Thrown inside the try, so the catch logs it and wraps it like any other failure.
            if (this.id.isEmpty()) {
                throw new IllegalArgumentException("No User ID found for " + identifier);
            }
            Document doc = Jsoup.connect(IDURL.replace("<ID>", this.id)).get();
            // A title "Ann Lee (@ann) on Twitter" gives screenName "ann" and displayName "Ann
            // Lee".
            this.screenName = doc.title().split("@")[1].split("\\)")[0];
            this.displayName = doc.title().split(" \\(@")[0];
            Elements note = doc.getElementsByClass("note");
			this.status = note.isEmpty() ? "" : note.text();
            Elements adr = doc.getElementsByClass("adr");
            if (!adr.isEmpty()) {
                Elements location = adr.get(0).getElementsByClass("label");
                // html() keeps markup and entities, unlike text().
                this.location = location.isEmpty() ? "" : location.html();
                Elements url = adr.get(0).getElementsByAttributeValue("class", "url external");
                this.url = url.isEmpty() ? "" : url.html();
            } else {
                this.location = "";
                this.url = "";
            }
            Elements verified = doc.getElementsByClass("verified");	
            this.verified = !verified.isEmpty();
            // Index [1] throws when no src attribute is present, which fails the whole User.
            this.profilePicture = doc.getElementsByAttributeValue("class", "fn url alternate-context").html().split("src=\"")[1].split("\"")[0];
            Elements followers = doc.getElementsByAttributeValueContaining("href", "followers");
			// "1,234" becomes 1234. Values beyond the int range throw and fail the User.
			this.followers = followers.isEmpty() ? 0 : Integer.valueOf(followers.html().replace(",", ""));
            Elements following = doc.getElementsByAttributeValueContaining("href", "following");
			this.following = following.isEmpty() ? 0 : Integer.valueOf(following.html().replace(",", ""));
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to fetch user information of " + IDURL.replace("<ID>", identifier));
            throw new IllegalArgumentException("Could not fetch user information of " + identifier, e);
        }
    }

    /**
     * Gets the User's id.
     * 
     * @return this id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the User's Screen Name.
     * 
     * @return this Screen Name
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * Gets the User's Display Name, which is sometimes identical to the 
     * Screen Name.
     * 
     * @return this Display Name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the User's status.
     * 
     * @return this status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets the User's location.
     * 
     * @return this location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Gets the User's url.
     * 
     * @return this url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Checks whether this User is verified.
     * 
     * @return <tt>true</tt> if this User is verified, <tt>false</tt> otherwise
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * Gets the User's Profile Picture url.
     * 
     * @return this Profile Picture url
     */
    public String getProfilePicture() {
        return profilePicture;
    }

    /**
     * Gets the User's displayed Followers Number.
     * 
     * @return this displayed Followers Number 
     */
    public int getFollowers() {
        return followers;
    }

    /**
     * Gets the User's displayed Following Number.
     * 
     * @return this displayed Following Number
     */
    public int getFollowing() {
        return following;
    }    
    
    /**
     * Gets the User's Followers Preview List.
     * 
     * @return this Followers Preview List
     */
    public List<User> getFollowersPreviewList() {
        List<User> users = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(IDURL.replace("<ID>", id)).get();
            // The first dl holds the followers preview. Each entry costs a screen-name lookup plus
            // a full User fetch. One failing entry stops the stream before addAll, so the list
            // comes back empty.
            users.addAll(doc.getElementsByTag("dl").get(0).getElementsByClass("vcard").stream().map((follower) -> new User(getIdByScreenName(follower.html().split("alt=\"")[1].split("\"")[0]))).collect(Collectors.toList()));
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to fetch the Followers Preview List of " + IDURL.replace("<ID>", id));
            Main.getLogger().severe("Perhaps the profile access is set to private");
        }
        return users;
    }

    /**
     * Gets the User's Following Preview List.
     * 
     * @return this Following Preview List
     */
    public List<User> getFollowingPreviewList() {
        List<User> users = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(IDURL.replace("<ID>", id)).get();
            // The second dl holds the following preview, with the same per-entry cost and failure
            // rule as the followers list.
            users.addAll(doc.getElementsByTag("dl").get(1).getElementsByClass("vcard").stream().map((followed) -> new User(getIdByScreenName(followed.html().split("alt=\"")[1].split("\"")[0]))).collect(Collectors.toList()));
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to fetch the Following Preview List of " + IDURL.replace("<ID>", id));
            Main.getLogger().severe("Perhaps the profile access is set to private");
        }
        return users;
    }
    
    /**
     * Gets the User's Timeline.
     * 
     * @return this Timeline
     */
    public List<Tweet> getTimeLine() {
        List<Tweet> timeline = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(PROFILEURL.replace("<SCREENNAME>", screenName)).get();
            // The Tweet id is the text between "/status/" and the next quote. Each Tweet fetches
            // its own page, so a timeline of n Tweets costs n + 1 requests.
            timeline.addAll(doc.getElementsByClass("time").stream().map((tweet) -> new Tweet(tweet.html().split("/status/")[1].split("\"")[0])).collect(Collectors.toList()));
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to fetch the Timeline of " + PROFILEURL.replace("<SCREENNAME>", screenName));
            Main.getLogger().severe("Perhaps the profile access is set to private");
        }
        return timeline;
    }
    
    /**
     * Dumps all possible information about this User.
     * 
     * @return The User Dump
     */
    public String dump() {
        return "==== BEGIN DUMP ====\n" + "ID: " + id + "\nScreen Name: @" + screenName + "\nDisplay Name: " + displayName + "\nStatus: " + status + "\nLocation: " + location + "\nURL: " + url + "\nVerified: " + verified + "\nProfile Picture: " + profilePicture + "\nFollowers: " + followers + "\nFollowing: " + following + "\n===== END DUMP =====";
    }
    
    /**
     * Converts the screen name to a User ID.
     * 
     * @param screenName The screen name to be converted
     * @return The User id
     */
    public static String getIdByScreenName(String screenName) {
        try {
            Document doc = Jsoup.connect(PROFILEURL.replace("<SCREENNAME>", screenName)).get();
            // Yields "" without throwing when no ProfileNav element exists, and the constructor
            // rejects that.
            return doc.getElementsByClass("ProfileNav").attr("data-user-id");
        } catch (Exception e) {
            Main.getLogger().severe("An error occured while trying to convert " + PROFILEURL.replace("<SCREENNAME>", screenName) + " to a user id!");
            // "" signals failure, and callers check for it with isEmpty.
            return "";
        }
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use only the id, so lists and hash sets tell Users apart by
        // id.
        return o instanceof User && this.id.equals(((User) o).id);
    }

    /** Hashes the id, which equals compares. */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
