package us.evradex.hiddencash.api;

import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.json.DataObjectFactory;

import us.evradex.hiddencash.dao.Dao;

public class Api {

    /**
     * The account whose tweets the app shows.
     */
    static final String SCREEN_NAME = "HiddenCash";

    /**
     * Fetches the account's timeline since the newest stored tweet (all of it when none is stored),
     * stores each new tweet with its raw JSON and returns them, newest first.
     */
    public List<Status> getTweets() throws TwitterException {
        Paging paging = new Paging();
        Status last = Dao.get().getLastStatus();
        if (last != null) {
            paging.setSinceId(last.getId());
        }
        List<Status> tweets = TwitterFactory.getSingleton().getUserTimeline(SCREEN_NAME, paging);
        // The raw JSON is kept per thread by twitter4j (jsonStoreEnabled), so read it right here.
        for (Status status : tweets) {
            Dao.get().saveStatus(status, DataObjectFactory.getRawJSON(status));
        }
        return tweets;
    }
}
