package unnamed;

/**
 * The Chat event listener interface
 *
 */
public interface ChatEventListener {

}
