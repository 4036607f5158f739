package us.evradex.hiddencash.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

public class StatusUtil {

    /**
     * The notification's text: the tweet with every link, photo links included, shown as its
     * display URL.
     */
    public static SpannableStringBuilder buildStatusString(Context context, Status status) {
        return build(status, false);
    }

    /**
     * The page's text: links shown as their display URL and clickable to their expanded URL. Photo
     * links are left out, because the photos show below the text.
     */
    public static SpannableStringBuilder buildStatusStringForInline(Context context, Status status) {
        return build(status, true);
    }

    private static SpannableStringBuilder build(Status status, boolean inline) {
        List<URLEntity> entities = new ArrayList<URLEntity>(Arrays.asList(status.getURLEntities()));
        entities.addAll(Arrays.asList(status.getMediaEntities()));
        // Last link first, so each replacement leaves the earlier offsets intact.
        Collections.sort(entities, new Comparator<URLEntity>() {
            @Override
            public int compare(URLEntity lhs, URLEntity rhs) {
                return rhs.getStart() - lhs.getStart();
            }
        });
        SpannableStringBuilder sb = new SpannableStringBuilder(status.getText());
        for (URLEntity e : entities) {
            String shown = inline && e instanceof MediaEntity ? "" : e.getDisplayURL();
            sb.replace(e.getStart(), e.getEnd(), shown);
            if (inline && !shown.isEmpty()) {
                sb.setSpan(new URLSpan(e.getExpandedURL()), e.getStart(), e.getStart() + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }
}
