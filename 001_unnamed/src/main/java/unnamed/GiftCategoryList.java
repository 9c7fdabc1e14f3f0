package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gift categories of a chat group, in the order they were loaded or added. A category is a
 * ConnectRequest whose token is the category id and whose extras hold its gifts.
 */
public final class GiftCategoryList {

    private final CopyOnWriteArrayList categories = new CopyOnWriteArrayList();

    public final void addCategory(ConnectRequest category) {
        this.categories.add(category);
    }

    /** Returns the category with that id, or null. */
    public final ConnectRequest findCategory(String id) {
        for (Iterator it = this.categories.iterator(); it.hasNext();) {
            ConnectRequest category = (ConnectRequest) it.next();
            if (category.getToken().equals(id)) {
                return category;
            }
        }
        return null;
    }

    public final ConnectRequest find(String id) {
        return findCategory(id);
    }

    public final ConnectRequest[] toArray() {
        return (ConnectRequest[]) this.categories.toArray(new ConnectRequest[0]);
    }

    /** Removes the category with that id; false when there is none. */
    public final boolean remove(String id) {
        ConnectRequest category = findCategory(id);
        return (category != null) && this.categories.remove(category);
    }
}
