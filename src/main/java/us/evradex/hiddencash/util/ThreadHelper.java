package us.evradex.hiddencash.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadHelper {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    /**
     * The one background thread that downloads, stores and broadcasts tweets, in the order given.
     */
    public static ScheduledExecutorService getScheduler() {
        return SCHEDULER;
    }
}
