/*
 * Runs as a background loop that, once a minute until its thread is interrupted, logs the active
 * threads and the memory figures. Each record is a DelayedLogTask queued on
 * DispatcherHolder.dispatcher, the same executor that LoggerExecutor.getInstance returns.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ServerMonitor implements Runnable {
   private static Logger logger = Logger.getLogger(ServerMonitor.class);
   /**
    * Single instance; the constructor is private, so getInstance is the only way to obtain a
    * monitor.
    */
   private static final ServerMonitor INSTANCE = new ServerMonitor();

   public static ServerMonitor getInstance() {
      return INSTANCE;
   }

   private ServerMonitor() {
   }

   @Override
   public void run() {
      while(!Thread.currentThread().isInterrupted()) {
         try {
            byte level = 3;
            logActiveThreads(level);
            logMemoryUsage(level);
            Thread.sleep(60000L);
         } catch (Exception ex) {
            // Thread.sleep clears the interrupt flag when it throws, so the flag is set again here
            // to end the loop on its next check.
            if(ex instanceof InterruptedException) {
               Thread.currentThread().interrupt();
            }

            DispatcherHolder.dispatcher.execute(new DelayedLogTask(new LogSource(logger), "ServerMonitor exception caught: " + ex, 2));
         }
      }

   }

   private static void logActiveThreads(int mode) {
      try {
         // The array is sized from activeCount(), which is an estimate, and the number of threads
         // actually enumerated is the count that gets logged.
         Thread[] threads = new Thread[Thread.activeCount()];
         int count = Thread.enumerate(threads);
         DispatcherHolder.dispatcher.execute(new DelayedLogTask(new LogSource(logger), "Active thread count:" + count, mode));

         for(int index = 0; index < count; ++index) {
            Thread t;
            // Threads in WAITING are skipped; every other state, including TIMED_WAITING and
            // BLOCKED, gets its own line.
            if((t = threads[index]).getState() != Thread.State.WAITING) {
               StringBuilder text = new StringBuilder(String.valueOf(t.getName()));
               text.append(" thread state: ");
               text.append(t.getState());
               DispatcherHolder.dispatcher.execute(new DelayedLogTask(new LogSource(logger), text.toString(), mode));
            }
         }
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Used memory is total minus free, all in bytes: a total of 268435456 and a free value of
    * 104857600 give 163577856 used.
    */
   private static void logMemoryUsage(int mode) {
      try {
         Runtime runtime = Runtime.getRuntime();
         long total = runtime.totalMemory();
         long free = runtime.freeMemory();
         long max = runtime.maxMemory();
         StringBuilder text = new StringBuilder("Total mem: ");
         text.append(total);
         text.append(" ---- Free mem: ");
         text.append(free);
         text.append(" ---- Max mem: ");
         text.append(max);
         text.append(" ---- Used mem: ");
         text.append(total - free);
         DispatcherHolder.dispatcher.execute(new DelayedLogTask(new LogSource(logger), text.toString(), mode));
      } catch (Exception ex) {
         ;
      }

   }
}
