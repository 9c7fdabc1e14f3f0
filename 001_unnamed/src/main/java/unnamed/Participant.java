/*
 * Keeps a participant's name, rank and point total, with a second set of accessors that read and
 * write the same three fields.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Participant extends CounterBase {
   private String name = "";
   private int rank = 0;
   /**
    * Points live in an AtomicLong so that concurrent addPoints calls do not lose updates;
    * getPoints and setPoints read and replace the whole value.
    */
   private AtomicLong points = new AtomicLong(0L);

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final int getRank() {
      return this.rank;
   }

   public final void setRank(int rank) {
      this.rank = rank;
   }

   public final long getPoints() {
      return this.points.get();
   }

   public final void setPoints(long points) {
      this.points.set(points);
   }

   /**
    * Returns the total after adding. A negative value subtracts, so 100 points plus -30 returns
    * 70.
    */
   public final long addPoints(long value) {
      return this.points.addAndGet(value);
   }

   // The same fields under the column names of the credit log tables.

   public final String getToUserName() {
      return getName();
   }

   public final void setToUserName(String value) {
      setName(value);
   }

   public final int getToUserLevel() {
      return getRank();
   }

   public final void setToUserLevel(int value) {
      setRank(value);
   }

   public final long getToUserCommissionCreditsAmount() {
      return getPoints();
   }

   public final void setToUserCommissionCreditsAmount(long value) {
      setPoints(value);
   }
}
