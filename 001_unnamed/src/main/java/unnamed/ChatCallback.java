/*
 * Interface that extends ConfigSource and adds no members of its own.
 */
package unnamed;

public interface ChatCallback extends ConfigSource {
}
