/*
 * Indexes BanReason values under up to three keys taken from a RangeEntry: its name, its id, and
 * the entry itself when both low and high are above 0. find and contains check those keys in that
 * order. add refuses duplicates and reconciles overlaps in the range map, while remove deletes a
 * value from every map it was filed in. add stores the key on the value through setEntry, and
 * remove and removeExpired rely on that to locate every map entry again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public final class ResourceIndex {
    
    /**
     * byId is keyed by RangeEntry.getName() and byName by getId(); add, find and remove all keep
     * that pairing.
     */
    private HashMap byId;
    private HashMap byName;
    /**
     * A TreeMap without a comparator matches RangeEntry keys through their natural ordering
     * (compareTo), not through equals.
     */
    private TreeMap byRange;
    
    public ResourceIndex() {
        
    	this.byId = new HashMap();
        this.byName = new HashMap();
        this.byRange = new TreeMap();
        
    }
    
    /**
     * Merges all three maps into one list and skips values already added, so a value filed under
     * several keys appears once; the contains check makes this quadratic in the number of values.
     */
    public final Collection getAll() {
        ArrayList rst = new ArrayList();
        Collection all = byId.values();
        Iterator items = all.iterator();
        BanReason item = null;
        while (items.hasNext()) {
            item = (BanReason)items.next();
            rst.add(item);
        }
        all = byName.values();
        items = all.iterator();
        while (items.hasNext()) {
            item = (BanReason)items.next();
            if (! rst.contains(item)) {
                rst.add(item);
            }
        }
        all = byRange.values();
        items = all.iterator();
        while (items.hasNext()) {
            item = (BanReason)items.next();
            if (! rst.contains(item)) {
                rst.add(item);
            }
        }
        return rst;
    }
    
    public final BanReason remove(RangeEntry key) {
        BanReason rst = null;
        // Removes using the entry stored on the found value, which may differ from key when the
        // match came through another index.
        if ((rst = find(key)) != null) {
            RangeEntry current = rst.getEntry();
            if (current.getName() != null) {
                this.byId.remove(current.getName());
            }
            if (current.getId() != null) {
                this.byName.remove(current.getId());
            }
            if ((current.getLow() > 0.0d) && (current.getHigh() > 0.0d)) {
                this.byRange.remove(current);
            }
        }
        return rst;
    }
    
    /**
     * A key whose low or high is 0 or less never consults byRange.
     */
    public final BanReason find(RangeEntry key) {
        BanReason rst = null;
        if (key.getName() != null) {
            rst = (BanReason)byId.get(key.getName());
        }
        if ((rst == null) && (key.getId() != null)) {
            rst = (BanReason)byName.get(key.getId());
        }
        if ((rst == null) && (key.getLow() > 0.0d) && (key.getHigh() > 0.0d)) {
            rst = (BanReason)byRange.get(key);
        }
        return rst;
    }
        
    public final boolean add(RangeEntry key, BanReason value) {
        boolean added = false;
        boolean rst = false;
        // A name or id that is already present rejects the add outright and leaves all maps
        // untouched.
        if (! (rst = containsId(key) || containsName(key))) {
            if (rst = containsRange(key)) {
                // A ranged key takes the place of the single-point entries it covers;
                // if a covered entry is not a single point, the removed entries are put back
                if ((key.getLow() > 0) && (key.getLow() != key.getHigh())) {
                    ArrayList bans = new ArrayList();
                    boolean remove = true;
                    // Each pass removes the stored single-point entry that byRange matches to key,
                    // until none is left; e.g. key 10-20 with matched points 12 and 15 removes
                    // both, then files key.
                    while (rst) {
                        BanReason br = (BanReason)byRange.get(key);
                        if ((br == null) || (br.getEntry().getLow() != br.getEntry().getHigh())) {
                            remove = false;
                            break;
                        }
                        bans.add(remove(br.getEntry()));
                        rst = containsRange(key);
                    }
                    // Restoring re-files each removed value under its own entry, and setting rst
                    // to true makes the add fail.
                    if (! remove) {
                        Iterator ire = bans.iterator();
                        while(ire.hasNext()) {
                            BanReason e = (BanReason)ire.next();
                            RangeEntry current = e.getEntry();
                            if (current.getName() != null) {
                                this.byId.put(current.getName(), e);
                            }
                            if (current.getId() != null) {
                                this.byName.put(current.getId(), e);
                            }
                            if ((current.getLow() > 0.0d) && (current.getHigh() > 0.0d)) {
                                this.byRange.put(current, e);
                            }
                        }
                        rst = true;
                    }
                    bans.clear();
                }
            }
        }
        // Reached when nothing matched or when the loop cleared every match; a single-point or
        // non-positive key that matches byRange leaves rst true and is rejected.
        if (! rst) {
            if (key.getName() != null) {
                this.byId.put(key.getName(), value);
            }
            if (key.getId() != null) {
                this.byName.put(key.getId(), value);
            }
            if ((key.getLow() > 0.0d) && (key.getHigh() > 0.0d)) {
                this.byRange.put(key, value);
            }
            value.setEntry(key);
            added = true;
        }
        return added;
    }

    public final boolean contains(RangeEntry key) {
        boolean rst = false;
        if (rst = containsId(key)) {
            return rst;
        }
        if (rst = containsName(key)) {
            return rst;
        }
        if (rst = containsRange(key)) {
            return rst;
        }
        return rst;
    }

    private boolean containsId(RangeEntry key) {
        boolean rst = false;
        if (key.getName() != null) {
            if (this.byId.containsKey(key.getName())) {
                rst = true;
            }
        }
        return rst;
    }

    private boolean containsName(RangeEntry key) {
        boolean rst = false;
        if (key.getId() != null) {
            if (this.byName.containsKey(key.getId())) {
                rst = true;
            }
        }
        return rst;
    }

    private boolean containsRange(RangeEntry key) {
        boolean rst = false;
        if ((key.getLow() > 0.0d) && (key.getHigh() > 0.0d)) {
            if (this.byRange.containsKey(key)) {
                rst = true;
            }
        }
        return rst;
    }
    
    /**
     * Copies map entries as they are, so both indexes share the same BanReason objects and source
     * entries replace equal keys here.
     */
    public final void addAll(ResourceIndex source) {
        byId.putAll(source.byId);
        byName.putAll(source.byName);
        byRange.putAll(source.byRange);
    }
    
    public final void clear() {
        byId.clear();
        byName.clear();
        byRange.clear();
    }

    /**
     * Removes and returns the reasons whose duration (above 0) has run out by now.
     */
    public final ArrayList<BanReason> removeExpired(long now) {
        ArrayList<BanReason> expired = new ArrayList<BanReason>();
        // Iterates over the list from getAll, so removing from the maps inside the loop does not
        // disturb the iteration.
        for (Iterator items = getAll().iterator(); items.hasNext();) {
            BanReason item = (BanReason)items.next();
            // Example: start 1000 with duration 500 expires once now reaches 1500.
            if (item.getDuration() > 0 && item.getStartTime() + item.getDuration() <= now) {
                remove(item.getEntry());
                expired.add(item);
            }
        }
        return expired;
    }
    
}
