/*
 * Runs ad server requests one at a time on a single daemon thread. Each excute call wraps the
 * request in a Task carrying its priority and a sequence number, and waiting tasks are ordered by
 * priority, then by arrival. A task sends the request over HttpURLConnection and turns the body
 * into a result through the request's parseResult. It then reports the result, or the last
 * failure, to the request's callback on that worker thread.
 */
package com.qq.e.v2.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Sends requests on a background thread, the waiting ones by priority, and calls back on that thread. */
public final class GDTADNetClient
{

    public enum Priority
    {
        High, Mid, Low
    }

    private static final GDTADNetClient INSTANCE = new GDTADNetClient();

    /**
     * A tie-breaker, so that tasks of equal priority run in the order they were submitted.
     */
    private final AtomicLong sequence = new AtomicLong();
    /**
     * One core and one maximum thread make requests run strictly in turn; the
     * PriorityBlockingQueue is unbounded, so execute does not reject for lack of room.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "GDTADNetClient");
                thread.setDaemon(true);
                return thread;
            });

    public static GDTADNetClient getInstance()
    {
        return INSTANCE;
    }

    public void excute(GDTADNetRequest request, Priority priority)
    {
        // Zero retries means a single attempt.
        excute(request, priority, 0);
    }

    /** Sends the request, and again up to retries times while it fails. */
    public void excute(GDTADNetRequest request, Priority priority, int retries)
    {
        executor.execute(new Task(request, priority, retries, sequence.getAndIncrement()));
    }

    private static byte[] send(GDTADNetRequest request) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(request.getUrlWithParas()).openConnection();
        try
        {
            // Ten-second limits on connecting and on waiting for data, so a stalled server fails
            // the attempt instead of holding the only worker.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(request.method.name());
            if(request.postData != null)
            {
                conn.setDoOutput(true);
                conn.getOutputStream().write(request.postData);
            }
            // Status 400 or above becomes an IOException, so the attempt counts as failed and may
            // be retried.
            if(conn.getResponseCode() >= 400)
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + request.url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int n; (n = in.read(buffer)) != -1;)
                body.write(buffer, 0, n);
            return body.toByteArray();
        }
        finally
        {
            // Runs on success and failure alike, releasing the connection.
            conn.disconnect();
        }
    }

    private static final class Task implements Runnable, Comparable<Task>
    {

        private final GDTADNetRequest request;
        private final Priority priority;
        private final int retries;
        private final long sequence;

        Task(GDTADNetRequest request, Priority priority, int retries, long sequence)
        {
            this.request = request;
            this.priority = priority;
            this.retries = retries;
            this.sequence = sequence;
        }

        public int compareTo(Task other)
        {
            // Enum order is declaration order, so High comes before Mid, then Low. Example: with
            // Low #3 waiting, a later High #7 runs first; Mid #4 and Mid #5 run as 4, then 5.
            int byPriority = priority.compareTo(other.priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }

        public void run()
        {
            Exception failure = null;
            // retries = 2 gives attempts 0, 1 and 2: at most three sends, with no delay between
            // them. An exception from parseResult fails the attempt just like a network error.
            for(int attempt = 0; attempt <= retries; attempt++)
            {
                Object result;
                try
                {
                    result = request.parseResult(send(request));
                }
                catch(Exception e)
                {
                    failure = e;
                    continue;
                }
                // The callback runs on the worker thread, outside the try, so its own errors are
                // not retried.
                if(request.callback != null)
                    request.callback.onResult(result);
                return;
            }
            // Reached only when every attempt failed; failure holds the last attempt's exception.
            if(request.callback != null)
                request.callback.onFailed(failure);
        }
    }
}
