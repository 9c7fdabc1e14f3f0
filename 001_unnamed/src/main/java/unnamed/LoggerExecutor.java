/*
 * Runs tasks on one shared thread pool reached through getInstance; submit, post and dispatch all
 * end in execute.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LoggerExecutor {
   /**
    * The queue is unbounded, so work beyond five busy threads waits in it and the pool does not
    * grow toward fifty.
    */
   private final ExecutorService executor = new ThreadPoolExecutor(5, 50, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("logger thread"));

   LoggerExecutor() {
   }

   public static LoggerExecutor getInstance() {
      return DispatcherHolder.dispatcher;
   }

   public final void execute(Runnable task) {
      this.executor.execute(task);
   }

   // The names other callers use for execute.
   public final void submit(Runnable task) {
      execute(task);
   }

   public final void post(Runnable task) {
      execute(task);
   }

   public final void dispatch(Runnable task) {
      execute(task);
   }
}
