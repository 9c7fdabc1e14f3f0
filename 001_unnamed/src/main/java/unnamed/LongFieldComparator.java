package unnamed;

import java.util.Comparator;

/**
 * Orders ChatRoom objects by their numeric room id, smallest first. Ids that are not numbers
 * follow the numeric ones, in text order.
 */
public final class LongFieldComparator implements Comparator
{
    @Override
    public final int compare(Object arg0, Object arg1)
    {
        String id0 = ((ChatRoom) arg0).getRoomKey();
        String id1 = ((ChatRoom) arg1).getRoomKey();
        Long n0 = toLong(id0);
        Long n1 = toLong(id1);
        if (n0 != null && n1 != null) {
            return n0.compareTo(n1);
        } else if (n0 != null) {
            return -1;
        } else if (n1 != null) {
            return 1;
        }
        return id0.compareTo(id1);
    }

    private static Long toLong(String id)
    {
        try {
            return Long.valueOf(id.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
