/*
 * Runs a bound Android service that asks an NTP server for the clock offset once a second on a
 * Timer thread. Each usable offset is passed to movingAverage, which was created with 10. Clients
 * bind through bind(), reach the instance through LocalBinder.getService(), and read the smoothed
 * value with getOffset(). Polling starts in onCreate and stops in onDestroy, or after five
 * IOExceptions in a row.
 */
package com.draleren.watchville.ntp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import stats.MovingAverage;

public class NetworkTimeService extends Service
{
    private Timer timer;
    private MovingAverage movingAverage = new MovingAverage(10);
    /**
     * Counts consecutive IOExceptions only. Any query that returns, including one with a null or
     * unusable result, resets it to 0.
     */
    private int failureCount;

    public static void bind(Context context, ServiceConnection connection)
    {
        Intent intent = new Intent(context, NetworkTimeService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and creating it triggers
        // onCreate, which starts polling.
        context.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    public class LocalBinder extends Binder
    {
        public NetworkTimeService getService()
        {
            return NetworkTimeService.this;
        }
    }

    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            // Nulling the field turns a second stopTimer call into a no-op. This matters because
            // both the timer thread (through queryNtp) and onDestroy can call it.
            timer = null;
        }
    }

    private void queryNtp()
    {
        NTPUDPClient client = new NTPUDPClient();
        try
        {
            TimeInfo result = client.getTime(InetAddress.getByName("pool.ntp.org"));
            if (result != null)
            {
                // TimeInfo.getOffset() stays null until computeDetails() has worked it out from
                // the packet timestamps.
                result.computeDetails();
                if (isValidResponse(result))
                {
                    movingAverage.add(result.getOffset());
                }
            }
            failureCount = 0;
        }
        catch (IOException e)
        {
            // Give up after five failures in a row
            if (++failureCount >= 5)
            {
                stopTimer();
            }
        }
        finally
        {
            client.close();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        timer = new Timer();
        // The first query runs at once, then every 1000 ms, on the Timer's own background thread,
        // so the blocking network call never runs on the main thread.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                queryNtp();
            }
        }, 0, 1_000);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopTimer();
    }

    private boolean isValidResponse(TimeInfo result)
    {
        return result.getOffset() != null;
    }

    public long getOffset()
    {
        // The cast drops any fractional part of the average. The result is in the same
        // milliseconds that TimeInfo.getOffset() reports.
        return (long) movingAverage.getAverage();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder();
    }
}
