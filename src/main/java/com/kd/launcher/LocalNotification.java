/*
 * Schedules local notifications through AlarmManager and records each scheduled one in a private
 * SharedPreferences file so they can be listed or cancelled later. post assigns an id from a
 * process-wide counter, arms an RTC_WAKEUP alarm whose broadcast carries a prebuilt Notification,
 * and stores time and text under that id. cancel rebuilds the same PendingIntent to cancel the
 * alarm and deletes the record; queryScheduledNotifications rebuilds objects from the stored id
 * list. Set time and text before post, since the alarm and record capture them then.
 */
package com.kd.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.StringTokenizer;
import java.util.Vector;

public class LocalNotification
{
    /**
     * Appended to the package name to form the broadcast action of the alarm intent.
     */
    protected static final String ACTION_ID = ".KD_NOTIFICATION";

    protected static final String DATABASE_KEY = "notifications";
    protected static final String DATABASE_TOKEN_LIST = "list";
    protected static final String DATABASE_TOKEN_TIME = "time";
    protected static final String DATABASE_TOKEN_TEXT = "text";
    /**
     * Each id in the stored list is followed by this separator, e.g. ids 5 and 12 give "5:12:".
     */
    protected static final String DATABASE_TOKEN_SEPARATOR = ":";

    /**
     * Seed for ids, taken from the clock modulo 864000000 so it starts non-negative and well below
     * the int limit; each post takes the next value.
     */
    protected static int m_GlobalID = (int) (System.currentTimeMillis() % 864000000L);
    
    protected Activity m_Context;
    /**
     * Stays -1 until post assigns an id; cancel does nothing while it is negative.
     */
    protected int m_ID;
    protected long m_Time;
    protected String m_Text;

    /**
     * Appends this id to the list and stores time and text under keys suffixed with the id, e.g.
     * "time5" and "text5" for id 5.
     */
    void insertDatabaseRecord()
    {
        SharedPreferences database = m_Context.getSharedPreferences(DATABASE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = database.edit();
        {
            String list = database.getString(DATABASE_TOKEN_LIST, "");
            list = list + Integer.toString(m_ID) + DATABASE_TOKEN_SEPARATOR;
            editor.putString(DATABASE_TOKEN_LIST, list);
            editor.putLong(DATABASE_TOKEN_TIME + m_ID, m_Time);
            editor.putString(DATABASE_TOKEN_TEXT + m_ID, m_Text);
        }
        editor.commit();
    }

    /**
     * Starts with the current time, empty text and id -1, so the new object counts as not yet
     * posted.
     */
    public LocalNotification(Activity context, int type)
    {
        m_Context = context;
        m_Time = System.currentTimeMillis();
        m_Text = new String();
        m_ID = -1;
    }

    /**
     * Removes every occurrence of the id from the list plus its time and text keys. Example for id
     * 3: list "3:13:3:" is searched as ":3:13:3:" for ":3:"; the match at 0 gives ":13:3:", the
     * match at 3 gives ":13:", and dropping the leading separator stores "13:".
     */
    static void deleteDatabaseRecord(Context context, int identifier)
    {
        SharedPreferences database = context.getSharedPreferences(DATABASE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = database.edit();

        // Ids are matched whole: the list gets a leading separator while it is searched.
        String list = DATABASE_TOKEN_SEPARATOR + database.getString(DATABASE_TOKEN_LIST, "");
        String deletionToken = DATABASE_TOKEN_SEPARATOR + Integer.toString(identifier) + DATABASE_TOKEN_SEPARATOR;

        // Each cut keeps the match's last separator, so neighbouring ids stay delimited and
        // back-to-back duplicates are found when the search restarts from the beginning.
        for (int start = list.indexOf(deletionToken); start >= 0; start = list.indexOf(deletionToken))
            list = list.substring(0, start) + list.substring(start + deletionToken.length() - 1);

        // Dropping the added leading separator restores the stored format.
        editor.putString(DATABASE_TOKEN_LIST, list.substring(1));
        editor.remove(DATABASE_TOKEN_TIME + identifier);
        editor.remove(DATABASE_TOKEN_TEXT + identifier);

        editor.commit();
    }

    public void cancel()
    {
        // Only posted notes, or ones rebuilt from storage, have an id to cancel.
        if (m_ID >= 0)
        {
            AlarmManager alarmService = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager matches an equal PendingIntent, so composeIntent must rebuild the same
            // action, notify data URI and request code from m_ID.
            alarmService.cancel(composeIntent());

            deleteDatabaseRecord(m_Context, m_ID);
        }
    }

    /**
     * The Notification is built ahead of time and packed with the id into a broadcast intent; the
     * id serves as request code and as part of the data URI, which keeps the intents of different
     * notes distinct.
     */
    PendingIntent composeIntent()
    {
        Notification note = new Notification();

        note.defaults = Notification.DEFAULT_ALL;
        note.flags = Notification.FLAG_AUTO_CANCEL;
        note.icon = m_Context.getApplicationInfo().icon;

        // Tapping the notification relaunches with the activity's current intent;
        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code.
        note.contentIntent = PendingIntent.getActivity(m_Context, m_ID,
                m_Context.getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
        note.when = m_Time;
        note.tickerText = m_Text;
        note.setLatestEventInfo(m_Context, m_Context.getTitle(), m_Text, note.contentIntent);

        Intent notificationIntent = new Intent(m_Context.getPackageName() + ACTION_ID);
        notificationIntent.setData(Uri.fromParts("notify", String.valueOf(m_ID), null));
        notificationIntent.putExtra("id", m_ID);
        notificationIntent.putExtra("notification", note);

        // FLAG_ONE_SHOT lets this broadcast PendingIntent be sent only once.
        return PendingIntent.getBroadcast(m_Context, m_ID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    public void destroy()
    {
    }

    public String getText()
    {
        return m_Text;
    }

    public long getTime()
    {
        return m_Time;
    }

    public void post()
    {
        // Each call takes a fresh id from the shared counter, also when the same object is posted
        // again.
        m_ID = m_GlobalID++;
        AlarmManager alarmService = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC_WAKEUP, m_Time, composeIntent());
        insertDatabaseRecord();
    }

    public void setText(String text)
    {
        m_Text = text;
    }

    public void setTime(long time)
    {
        m_Time = time;
    }

    /**
     * Returns an Object array holding one LocalNotification per id in the stored list, in list
     * order; a missing time or text key falls back to now or empty text. An empty list yields an
     * empty array.
     */
    public static Object[] queryScheduledNotifications(Activity context)
    {
        Vector<LocalNotification> notes = new Vector<LocalNotification>();

        SharedPreferences database = context.getSharedPreferences(DATABASE_KEY, Context.MODE_PRIVATE);
        String list = database.getString(DATABASE_TOKEN_LIST, "");

        StringTokenizer tokens = new StringTokenizer(list, DATABASE_TOKEN_SEPARATOR);
        while (tokens.hasMoreTokens())
        {
            String identifier = tokens.nextToken();
            LocalNotification note = new LocalNotification(context, 0);

            note.m_ID = Integer.valueOf(identifier);
            note.m_Time = database.getLong(DATABASE_TOKEN_TIME + identifier, note.m_Time);
            note.m_Text = database.getString(DATABASE_TOKEN_TEXT + identifier, note.m_Text);

            notes.add(note);
        }

        return notes.toArray();
    }
}
