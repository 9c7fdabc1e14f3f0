/*
 * Sorts rooms by user count in descending order, so a room with 5 users comes before one with 3.
 */
package unnamed;

import java.util.Comparator;

public final class FriendIdDescComparator implements Comparator
{
    @Override
    public final int compare(Object arg0, Object arg1)
    {
        ChatRoom gl0 = (ChatRoom) arg0;
        ChatRoom gl1 = (ChatRoom) arg1;
        Integer id0 = new Integer(gl0.getUserCount());
        Integer id1 = new Integer(gl1.getUserCount());

        return 0 - id0.compareTo(id1);
    }
}
