/*
 * Holds one UpdateUserCreditsHandler, created when this class is first initialised.
 */
package unnamed;

final class SharedHolder {
   static final UpdateUserCreditsHandler shared = new UpdateUserCreditsHandler();

   private SharedHolder() {
   }
}
