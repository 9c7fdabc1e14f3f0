/*
 * Thread that reads a stream line by line until it ends, writing each line through a PrintWriter
 * only when an output stream is present; a read failure is logged through LoggerExecutor.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

final class StreamGobbler extends Thread {
   private InputStream stream;
   private String threadLabel;
   private OutputStream output;

   StreamGobbler(InputStream stream, String tType) {
      this(stream, tType, (OutputStream)null);
      // The name is set after the delegated constructor has stored the label, so the label appears
      // in the name.
      this.setName("Strame Gobbler " + this.threadLabel + " Thread");
   }

   private StreamGobbler(InputStream st, String type, OutputStream os) {
      this.stream = st;
      this.threadLabel = type;
      this.output = null;
   }

   @Override
   public final void run() {
      try {
         PrintWriter writer = null;
         if(this.output != null) {
            writer = new PrintWriter(this.output);
         }

         InputStreamReader in = new InputStreamReader(this.stream);
         BufferedReader bin = new BufferedReader(in);
         String line = null;

         // readLine returns null only at end of stream, which ends the loop and the thread.
         while((line = bin.readLine()) != null) {
            if(writer != null) {
               writer.println(line);
            }
         }

         // Flushing once at the end pushes out any lines the PrintWriter still buffers.
         if(writer != null) {
            writer.flush();
         }
      } catch (Exception ex) {
         LoggerExecutor executor = LoggerExecutor.getInstance();
         LogSource source = new LogSource(ChatServer.log);
         StringBuilder text = new StringBuilder("Stream gobbler error:");
         text.append(ex);
         executor.execute(new DelayedLogTask(source, text.toString(), 2));
      }

   }
}
