/*
 * Stand-in for Twitter's web pages, not Twitter itself: a small web server that renders the
 * profile, intent, hashtag and tweet pages Centaur reads from a plain-text data file, so that
 * Centaur runs and is tested where Twitter can't be reached.
 *
 * Start: java stubs/TwitterStandIn.java <port> <data file>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves Twitter-like pages rendered from a data file.
 */
public class TwitterStandIn {

    /** A hashtag in a Tweet's text; group 1 is the tag */
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);

    /** The Users by lower-case screen name: id, screen name, display name, note, location, url, verified, picture */
    private static final Map<String, String[]> USERS = new LinkedHashMap<>();

    /** The Tweets in file order: id, screen name of the author, timestamp, text */
    private static final List<String[]> TWEETS = new ArrayList<>();

    /** The relations in file order: kind (follow, like or retweet), who, whom or which Tweet */
    private static final List<String[]> RELATIONS = new ArrayList<>();

    /**
     * Reads the data file and serves the pages on the loopback address.
     *
     * @param args The port and the data file
     * @throws IOException If the data file can't be read or the port can't be bound
     */
    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("user")) {
                USERS.put(fields[2].toLowerCase(), Arrays.copyOfRange(fields, 1, fields.length));
            } else if (fields[0].equals("tweet")) {
                TWEETS.add(Arrays.copyOfRange(fields, 1, fields.length));
            } else if (fields.length == 3) {
                RELATIONS.add(fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", (exchange) -> {
            String page = page(exchange.getRequestURI());
            byte[] body = (page == null ? "<html><body>Sorry, that page doesn't exist!</body></html>" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /**
     * Renders the page at an address.
     *
     * @param uri The address asked for
     * @return The page, or null if there is none
     */
    private static String page(URI uri) {
        String[] path = uri.getPath().substring(1).split("/");
        if (path.length == 2 && path[0].equals("intent") && path[1].equals("user") && uri.getQuery() != null) {
            for (String parameter : uri.getQuery().split("&")) {
                if (parameter.startsWith("user_id=")) {
                    return intent(user(parameter.substring("user_id=".length())));
                }
            }
        } else if (path.length == 2 && path[0].equals("hashtag")) {
            return hashtag(path[1]);
        } else if (path.length == 3 && path[1].equals("status")) {
            return tweet(TWEETS.stream().filter((tweet) -> tweet[0].equals(path[2])).findFirst().orElse(null));
        } else if (path.length == 1) {
            return profile(USERS.get(path[0].toLowerCase()));
        }
        return null;
    }

    /**
     * Finds a User by id.
     *
     * @param id The User's id
     * @return The User, or null if there is none
     */
    private static String[] user(String id) {
        return USERS.values().stream().filter((user) -> user[0].equals(id)).findFirst().orElse(null);
    }

    /**
     * Lists the other side of the relations of a kind that name someone or something on one side.
     *
     * @param kind The kind of relation: follow, like or retweet
     * @param side 1 for who, 2 for whom or which Tweet
     * @param name The name on that side
     * @return The names on the other side, in file order
     */
    private static List<String> related(String kind, int side, String name) {
        return RELATIONS.stream().filter((relation) -> relation[0].equals(kind) && relation[side].equalsIgnoreCase(name)).map((relation) -> relation[3 - side]).collect(Collectors.toList());
    }

    /**
     * Renders a profile page: the User's id and Tweets.
     *
     * @param user The User
     * @return The page, or null if there is no User
     */
    private static String profile(String[] user) {
        if (user == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><title>" + user[2] + " (@" + user[1] + ") | Twitter</title></head><body>\n");
        html.append("<div class=\"ProfileNav\" data-user-id=\"" + user[0] + "\"></div>\n<ol>\n");
        for (String[] tweet : TWEETS) {
            if (tweet[1].equalsIgnoreCase(user[1])) {
                html.append("<li class=\"js-stream-item stream-item stream-item expanding-stream-item\" data-item-id=\"" + tweet[0] + "\">\n");
                html.append("<p class=\"tweet-text\">" + text(tweet) + "</p>\n" + time(tweet) + "</li>\n");
            }
        }
        return html + "</ol></body></html>";
    }

    /**
     * Renders an intent page: the User's profile, counts and previews of followers and following.
     *
     * @param user The User
     * @return The page, or null if there is no User
     */
    private static String intent(String[] user) {
        if (user == null) {
            return null;
        }
        List<String> followers = related("follow", 2, user[1]);
        List<String> following = related("follow", 1, user[1]);
        StringBuilder html = new StringBuilder("<html><head><title>" + user[2] + " (@" + user[1] + ") on Twitter</title></head><body>\n");
        html.append("<a class=\"fn url alternate-context\" href=\"/" + user[1] + "\"><img src=\"" + user[7] + "\"></a>\n");
        html.append(user[6].equals("yes") ? "<span class=\"verified\">Verified account</span>\n" : "");
        html.append("<p class=\"note\">" + user[3] + "</p>\n");
        if (!user[4].isEmpty() || !user[5].isEmpty()) {
            html.append("<p class=\"adr\"><span class=\"label\">" + user[4] + "</span> <a class=\"url external\" href=\"" + user[5] + "\">" + user[5] + "</a></p>\n");
        }
        html.append("<a href=\"/" + user[1] + "/followers\">" + followers.size() + "</a> Followers\n");
        html.append("<a href=\"/" + user[1] + "/following\">" + following.size() + "</a> Following\n");
        for (List<String> preview : List.of(followers, following)) {
            html.append("<dl><dd>\n");
            for (String name : preview) {
                html.append("<a class=\"vcard\" href=\"/" + name + "\"><img alt=\"" + name + "\"></a>\n");
            }
            html.append("</dd></dl>\n");
        }
        return html + "</body></html>";
    }

    /**
     * Renders a hashtag page: the Tweets whose text holds the hashtag.
     *
     * @param tag The hashtag, without #
     * @return The page
     */
    private static String hashtag(String tag) {
        StringBuilder html = new StringBuilder("<html><head><title>#" + tag + " hashtag on Twitter</title></head><body>\n");
        for (String[] tweet : TWEETS) {
            if (HASHTAG.matcher(tweet[3]).results().anyMatch((hashtag) -> hashtag.group(1).equalsIgnoreCase(tag))) {
                html.append("<div class=\"tweet original-tweet js-original-tweet js-stream-tweet js-actionable-tweet js-profile-popup-actionable  dismissible-content\"");
                html.append(" data-tweet-id=\"" + tweet[0] + "\" data-user-id=\"" + USERS.get(tweet[1].toLowerCase())[0] + "\">\n<p class=\"tweet-text\">" + text(tweet) + "</p>\n</div>\n");
            }
        }
        return html + "</body></html>";
    }

    /**
     * Renders a Tweet page: author, text, timestamp, counts and the Users who liked it.
     *
     * @param tweet The Tweet
     * @return The page, or null if there is no Tweet
     */
    private static String tweet(String[] tweet) {
        if (tweet == null) {
            return null;
        }
        String[] author = USERS.get(tweet[1].toLowerCase());
        List<String> likers = related("like", 2, tweet[0]);
        StringBuilder html = new StringBuilder("<html><head><title>" + author[2] + " on Twitter</title></head><body>\n");
        html.append("<a class=\"account-group js-account-group js-action-profile js-user-profile-link js-nav\" href=\"/" + author[1] + "\" data-user-id=\"" + author[0] + "\">" + author[2] + " @" + author[1] + "</a>\n");
        html.append("<p class=\"TweetTextSize TweetTextSize--28px js-tweet-text tweet-text\">" + text(tweet) + "</p>\n" + time(tweet));
        html.append(count("request-retweeted-popup", "Retweet", related("retweet", 2, tweet[0]).size()));
        html.append(count("request-favorited-popup", "Like", likers.size()));
        for (String liker : likers) {
            html.append("<a class=\"js-profile-popup-actionable js-user-tipsy js-tooltip\" href=\"/" + liker + "\" data-user-id=\"" + USERS.get(liker.toLowerCase())[0] + "\"><img alt=\"" + liker + "\"></a>\n");
        }
        return html + "</body></html>";
    }

    /**
     * Renders a Tweet's text with each hashtag as a link to its hashtag page.
     *
     * @param tweet The Tweet
     * @return The text
     */
    private static String text(String[] tweet) {
        return HASHTAG.matcher(tweet[3]).replaceAll((hashtag) -> "<a href=\"/hashtag/" + URLEncoder.encode(hashtag.group(1), StandardCharsets.UTF_8) + "?src=hash\">" + hashtag.group() + "</a>");
    }

    /**
     * Renders a Tweet's timestamp, linking to the Tweet.
     *
     * @param tweet The Tweet
     * @return The timestamp element
     */
    private static String time(String[] tweet) {
        return "<small class=\"time\"><a href=\"/" + tweet[1] + "/status/" + tweet[0] + "\" class=\"tweet-timestamp js-permalink js-nav js-tooltip\" title=\"" + tweet[2] + "\">" + tweet[2] + "</a></small>\n";
    }

    /**
     * Renders a count of retweets or likes, left out when there are none.
     *
     * @param type The class of the element
     * @param word The word for one
     * @param count The count
     * @return The count element
     */
    private static String count(String type, String word, int count) {
        return count == 0 ? "" : "<a class=\"" + type + "\">" + word + (count == 1 ? "" : "s") + " <strong>" + count + "</strong></a>\n";
    }
}
