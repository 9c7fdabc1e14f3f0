/*
 * Gives each thread its own HttpDateFormat, made on its first get.
 */
package unnamed;

final class ModelThreadLocal extends ThreadLocal {
    @Override
    protected final Object initialValue() {
        return new HttpDateFormat();
    }
}
