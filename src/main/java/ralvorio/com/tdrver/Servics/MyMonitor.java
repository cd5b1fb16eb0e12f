/*
 * Each time the repeating alarm from setAlarm fires, this receiver checks the login and starts
 * MyService. cancelAlarm removes that alarm, and setAlarm calls it first so only one such alarm
 * exists. scheduleJob is a separate one-shot path that hands MyService to JobScheduler.
 */
package ralvorio.com.tdrver.Servics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;

import ralvorio.com.tdrver.Utils.DatosUsers;
import ralvorio.com.tdrver.Utils.MyLog;

/**
 * Alarm-driven receiver that starts MyService with action "com.ralvorio.action.Connected", but only
 * while a user is logged in.
 */
public class MyMonitor extends BroadcastReceiver {

    /**
     * Used both as the alarm's repeat interval and as the job's latency and deadline.
     */
    private static final int PERIOD_MS = 5000;
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.i("MyMonitor", "INICIANDO EL SERVICIO");

        // Login is checked on every broadcast, so after logout the alarm keeps firing but starts
        // nothing.
        DatosUsers datos = new DatosUsers(context);
        /* Verificar Login */
        if(datos.IsLogin()) { /* User Logeado */
            /* Iniciar el Servicio */
            try {
                context.startService(new Intent(context, MyService.class).setAction(MyService.Connected));
            } catch (Exception ex) {
                MyLog.e("startService", ex.getMessage());
                Crashlytics.logException(ex);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName jobService = new ComponentName(context, MyService.class);
        JobInfo jobInfo = null;
        JobInfo.Builder builder = new JobInfo.Builder(0, jobService);
        // Run no earlier and no later than PERIOD_MS from now
        builder.setMinimumLatency(PERIOD_MS);

        builder.setOverrideDeadline(PERIOD_MS);

        jobInfo = builder.build();

        jobScheduler.schedule(jobInfo);
    }


    /**
     * The first alarm fires at once (current time) and then repeats every PERIOD_MS, waking the
     * device; setRepeating alarms are inexact from API 19 on, so the 5000 ms spacing is not
     * guaranteed.
     */
    public void setAlarm(Context context) {
        cancelAlarm(context);
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyMonitor.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                PERIOD_MS, pi);
        MyLog.i("MyMonitor","CREADO");
    }

    /**
     * The PendingIntent is rebuilt with the same component and request code 0 as in setAlarm, so
     * it matches and cancels that alarm from any instance.
     */
    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, MyMonitor.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        MyLog.i("MyMonitor","ELIMINADO");
    }

}
