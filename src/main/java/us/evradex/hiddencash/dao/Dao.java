/*
 * Stores incoming tweets in a local SQLite table and reads them back. A lazily created singleton
 * opens tweets.db through the inner OpenHelper, which creates the tweets table on first use.
 * saveStatus writes one row per status, with URL entities rewritten as %L% link markers and the
 * raw JSON kept in the original column. The query methods return cursors over those rows, newest
 * first, and getLastStatus rebuilds a Status from the stored JSON.
 */
package us.evradex.hiddencash.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Comparator;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.URLEntity;
import twitter4j.json.DataObjectFactory;

import us.evradex.hiddencash.HiddenCashApp;

public class Dao {

    /**
     * Created on the first get() call and reused afterwards, so one writable database handle
     * serves every caller.
     */
    private static Dao INSTANCE;

    private SQLiteDatabase db;

    public static Dao get() {
        if (INSTANCE == null) {
            INSTANCE = new Dao();
        }

        return INSTANCE;
    }

    private Dao() {
        // Uses the application context from HiddenCashApp, so the handle is not tied to any
        // activity's lifetime.
        db = new OpenHelper(HiddenCashApp.get()).getWritableDatabase();
    }

    /**
     * Handle incoming tweet, store to local db.
     *
     * @param status the parsed tweet
     * @param orig   the raw JSON of the tweet
     */
    public void saveStatus(Status status, String orig) {

        ContentValues cv = new ContentValues();
        cv.put("fromUser", status.getUser().getScreenName());
        cv.put("fromUserRealName", status.getUser().getName());
        cv.put("fromUserId", status.getUser().getId());
        // The tweet id is also the primary key, so a status already stored makes insert return -1
        // and leaves the existing row as it is.
        cv.put("id", status.getId());
        cv.put("tweetid", status.getId());
        cv.put("pubdate", status.getCreatedAt().getTime());
        // build the "tweet" text with link markers in place of the URL entities
        StringBuilder sb = new StringBuilder(status.getText());
        URLEntity[] entities = status.getURLEntities();
        // sort by descending start so each replacement leaves earlier offsets intact
        Arrays.sort(entities, new Comparator<URLEntity>() {
            @Override
            public int compare(URLEntity lhs, URLEntity rhs) {
                return rhs.getStart() - lhs.getStart();
            }
        });
        for (URLEntity e : entities) {

            String repl;

            if (MediaEntity.class.isAssignableFrom(e.getClass())) {
                repl = "%L%|" + e.getExpandedURL() + ":large";
            } else {
                repl = "%L%" + e.getDisplayURL() + "|" + e.getExpandedURL();

            }
            sb.replace(e.getStart(), e.getEnd(), repl);
        }
        cv.put("original", orig);
        cv.put("tweet", sb.toString());
        cv.put("source", status.getSource());
        cv.put("content_img", status.getUser().getBiggerProfileImageURL());
        for (URLEntity u : status.getURLEntities()) {
            System.out.println(u.getClass() + " " + u.getDisplayURL() + " " + u.getStart() + " " + u.getEnd() + " " + u.getExpandedURL());
        }
        // saveStatus leaves group_id, group_name, group_abbreviation and description unset, so
        // rows it writes read null in those columns.
        db.insert("tweets", null, cv);
    }

    /**
     * Method to get all current cached status
     */
    public Cursor getStatuses() {
        // Rows are ordered by id descending, so the first row is the status with the highest tweet
        // id.
        return db.query("tweets", new String[]{"id", "fromUser",
                        "fromUserRealName", "fromUserId", "tweetid", "pubdate",
                        "tweet", "group_id", "group_name", "group_abbreviation",
                        "description", "content_img", "original"}, null,
                null, null, null, "\tid desc");
    }

    /**
     * Reads only the first row and rebuilds it from the raw JSON. It returns null when the table
     * is empty or the JSON fails to parse, and the finally block closes the cursor on every path.
     */
    public Status getLastStatus() {
        Cursor c = getStatuses();
        try {
            if (c.moveToNext()) {
                String s = c.getString(c.getColumnIndex("original"));
                try {
                    return DataObjectFactory.createStatus(s);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Method to get the statuses whose given column matches the value
     */
    public Cursor getStatuses(String column, String value) {
        // The column name is concatenated into the selection while the value is bound as an
        // argument. Rows are sorted by pubdate, newest first.
        return db.query("tweets", new String[]{"id", "fromUser",
                        "fromUserRealName", "fromUserId", "tweetid", "pubdate",
                        "tweet", "group_id", "group_name", "group_abbreviation",
                        "description", "content_img", "original"
                },
                column + "=?",
                new String[]{
                        value},
                null, null, "pubdate desc");
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // Schema version 1. onCreate runs only when tweets.db does not exist yet.
            super(context, "tweets.db", null, 1);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tweets (id integer primary key,"
                    + "user text, fromUser text, fromUserRealName text, fromUserId integer," + "tweet text, original text, img text,"
                    + " pubdate date, tweetid integer, mention integer,"
                    + " dm integer, retweet integer, source text, fav integer,"
                    + " rt integer, content text, content_img text, group_id integer, "
                    + "group_name text, group_abbreviation text, description text,images text"
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
