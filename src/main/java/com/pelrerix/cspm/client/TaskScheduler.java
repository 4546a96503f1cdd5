package com.pelrerix.cspm.client;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class TaskScheduler {

    private TimerTask task = null;
    private Date firstRun = null;
    private long periodMillis = 20;


    public TaskScheduler() {

    }

    // DailyTaskScheduler
    // year/month/date/day are ignored; the first run is one minute from now
    public TaskScheduler(TimerTask task,  int year, int month, int date, int day,
                             int periodSec) {
        // The calendar fields are read and written back unchanged; only the seconds move.
        this.task = task;
        Calendar futureCal = Calendar.getInstance();
        int dayOfWeek = futureCal.get(Calendar.DAY_OF_WEEK);
        futureCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);


        int hourOfDay = futureCal.get(Calendar.HOUR_OF_DAY);
        futureCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        int minute = futureCal.get(Calendar.MINUTE);
        futureCal.set(Calendar.MINUTE, minute);
        int second = futureCal.get(Calendar.SECOND);
        // Calendar is lenient, so overflowing seconds roll forward. For example, 10:15:30 becomes
        // second 90 and then 10:16:30.
        futureCal.set(Calendar.SECOND, second + 60); //execution start in the next 1 minute

        firstRun = futureCal.getTime();
        periodMillis = ((long)periodSec) * 1000; // second --> millisecond
      }

      //Depend on the input, the first execution start time may vary

      // daily scheduler
      public TaskScheduler(TimerTask task, String startTime, int day) {
          this.task = task;
          if (startTime != null)
                 firstRun = CspmClientUtil.parseDateString(startTime);
          else //start NOW
              firstRun = Calendar.getInstance().getTime();
          // The long cast keeps large day counts from overflowing int. For example, 1 day gives
          // 86,400,000 ms. A day of 0 or less makes Timer.schedule throw IllegalArgumentException.
          periodMillis = ((long)day) * 24 * 3600 * 1000; //days --> millisecond
      }

      public void schedule() {
          // Each call starts a new non-daemon Timer thread. Scheduling the same TimerTask twice
          // throws IllegalStateException.
          Timer timer = new Timer();
          timer.schedule(task, firstRun, periodMillis);
     }
}
