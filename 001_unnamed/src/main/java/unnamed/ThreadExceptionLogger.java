/*
 * Queues a log entry naming the thread and the uncaught throwable, without its stack trace, on the
 * shared dispatcher.
 */
package unnamed;

final class ThreadExceptionLogger implements Thread.UncaughtExceptionHandler {
   @Override
   public final void uncaughtException(Thread thread, Throwable t) {
      DispatcherHolder.dispatcher.execute(new DelayedLogTask(new LogSource(OwnedThread.LOG), "Context thread " + thread + " uncaught exception: " + t, 2));
   }
}
