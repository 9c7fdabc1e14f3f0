/*
 * Mutable user profile with plain fields for personal and display settings. Counters and money are
 * atomic, and the group list is copy-on-write so it can be iterated while it changes. fillPacket
 * and createPacket serialise it into a Message2. The separate write methods add optional fields:
 * they do nothing for a null message and leave out fields that hold their default values.
 * applyGroupChange sets the user group and its edit time together, according to the group's
 * currency and membership settings.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class UserProfile3 {
	
	private String email = "";
	private long birthTime;
	private String location = "";
	private int gender;
	private boolean blocked = false;
	private boolean unlocked = false;
	private boolean idle = false;
	private String country = "";
	private int fontSize = 12;
	private String fontFamily = "Tahoma";
	/**
	 * Atomic so that concurrent updates are not lost; setVisits overwrites the value.
	 */
	private final AtomicInteger visits = new AtomicInteger(0);
	private String nickname = "";
	/**
	 * Holds group names without duplicates, because addGroup uses addIfAbsent. Iteration sees a
	 * snapshot.
	 */
	private final CopyOnWriteArrayList groups = new CopyOnWriteArrayList();
	private String avatar = "";
	private String customAvatar = "";
	private String defaultCs = "";
	/**
	 * The credit and coin counters are atomic. The add methods return the new total, and a
	 * negative argument subtracts.
	 */
	private final AtomicLong credits = new AtomicLong(0);
	/**
	 * Starts as "default"; setUserGroup always stores the lowercased value.
	 */
	private String userGroup = "default";
	private final AtomicLong groupEditTime = new AtomicLong(0);
	private final AtomicLong coins = new AtomicLong(0);
	private final AtomicLong creditsGet = new AtomicLong(0);
	private final AtomicLong creditsSent = new AtomicLong(0);

	
	public final long addCredits(long i) {
		AtomicLong atomicLong;
		return (atomicLong = this.credits).addAndGet(i);
	} 
	
	public final long addCoins(long i) {
		AtomicLong atomicLong = this.coins;
		long i1 = i;
		return atomicLong.addAndGet(i1);
	}

	public final long addCreditsSent(long i) {
		AtomicLong atomicLong;
		return (atomicLong = this.creditsSent).addAndGet(i);
	}

	public final long addCreditsGet(long i) {
		AtomicLong atomicLong;
		return (atomicLong = this.creditsGet).addAndGet(i);
	}
	
	/**
	 * Returns false and changes nothing when the name is already present.
	 */
	public final boolean addGroup(String g) {
		return this.groups.addIfAbsent(g);
	}
	
	/**
	 * Creates an "up" message and fills it. Passing true adds the full field set.
	 */
	public final Message2 createPacket(boolean z) {
		boolean full = z;
	    Message2 g;
	    fillPacket(g = new Message2("up"), full);
	    return g;
	}
	
	public final void clearGroups() {
		this.groups.clear();
	}
	
	public final String getAvatar() {
		return this.avatar;
	}

	public final long getBirthTime() {
		return this.birthTime;
	}
	
	public final String getCountry() {
		return this.country;
	}

	public final long getCredits() {
		return this.credits.get();
	}
	
	public final String getCustomAvatar() {
		return this.customAvatar;
	}
	
	public final long getCoins() {
		return this.coins.get();
	}
	
	public final String getEmail() {
		return this.email;
	}

	/**
	 * Puts a comma after every group, including the last one. For example, [a, b] gives "a,b," and
	 * an empty list gives "".
	 */
	public final String getGroupsText() {
		StringBuffer builder = new StringBuffer(); 
		for (Iterator iterator = this.groups.iterator(); iterator.hasNext(); ) {
		   String s = (String) iterator.next();			
		   builder.append(s).append(",");
	}
		return builder.toString();
   }
	
	public final String getFontFamily() {
		return this.fontFamily;
	}

	public final int getFontSize() {
		return this.fontSize;
	}

	public final int getGender() {
		return this.gender;
	}

	public final String getLocation() {
		return this.location;
	}

	public final int getVisits() {
		return this.visits.get();
	}
	
	public final long getGroupEditTime() {
		return this.groupEditTime.get();
	}
	
	public final String getUserGroup() {
		return userGroup;
	}
	
	public final String getNickname() {
		return nickname;
	}
	
	public final String getDefaultCs() {
		return this.defaultCs;
	}
	
	public final boolean isBlocked() {
		return this.blocked;
	}

	public final boolean isIdle() {
		return this.idle;
	}

	public final boolean isUnlocked() {
		return this.unlocked;
	}
	
	public final boolean removeGroup(String g) {
		return this.groups.remove(g);
	}
	
	public final void setAvatar(String string) {
		this.avatar = string;
	}

	public final void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public final void setBirthTime(long birthTime) {
		this.birthTime = birthTime;
	}

	public final void setCountry(String s) {
		this.country = s;
	}

	public final void setCredits(long _credits) {
		this.credits.set(_credits);
	}
	
	public final void setCustomAvatar(String s) {
		this.customAvatar = s;
	}
	
	public final void setEmail(String s) {
		this.email = s;
	}

	public final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public final void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public final void setGender(int gender) {
		this.gender = gender;
	}

	public final void setIdle(boolean idle) {
		this.idle = idle;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final void setVisits(int visits) {
		this.visits.set(visits);
	}
	
	public final void setCreditsSent(long l) {
		this.creditsSent.set(l);
	}
	
	public final void setCreditsGet(long l) {
		this.creditsGet.set(l);
	}

	public final void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}
	
	/**
	 * Chooses between the requested group and the action string. The requested group and the given
	 * edit time are stored only when virtual currency and membership are both enabled, the action
	 * equals "register" ignoring case, membership finds the requested group, and the edit time is
	 * still in the future.
	 */
	public final void applyGroupChange(ChatGroup group, String i ,  String string, long edtime) {
		ChatGroup i1 = group;
	    String action = i;
	    String editTime = string;
	    long l = edtime;
	    boolean register = false;
	    // The expiry must be strictly after now. An edit time equal to the current millisecond
	    // fails the test.
	    if (i1.getSyncer().getVirtualCurrency().isEnabled() && i1.getSyncer().getMembership().isEnabled() && 
	      action
	      .equalsIgnoreCase("register") && 
	      i1.getSyncer().getMembership().find(editTime) != null && 
	      l - 
	      System.currentTimeMillis() > 0L) {
	      register = true;
	    }
	    if (register) {
	      setUserGroup(string);
	      setGroupEditTime(edtime);
	    } else {
	      // On the fallback path the action string itself becomes the group. For example, action
	      // "register" with a past edit time stores group "register" and edit time 0.
	      setUserGroup(i);
	      setGroupEditTime(0L);
	    } 
	  }
	  private void setGroupEditTime(long time) {
	    this.groupEditTime.set(time);
	  }
	  
	  /**
	   * A null group throws NullPointerException because of toLowerCase.
	   */
	  public final void setUserGroup(String group) {
	    this.userGroup = group.toLowerCase();
	  }

	  
	  public final void setNickname(String nkNm) {
	    this.nickname = nkNm;
	  }
	  
	  public final void setDefaultCs(String cstmszAvt) {
	    this.defaultCs = cstmszAvt;
	  }

	
	public final void writeCreditsSent(Message2 g) {
		if (g != null)
			g.putField("crdscsm", String.valueOf(this.creditsSent.get()));
	}
	
	public final void writeCreditsGet(Message2 g) {
		if (g != null)
			g.putField("crdsget", String.valueOf(this.creditsGet.get()));
	}

	/**
	 * A gender of 0 removes gd, so an earlier value does not stay in a reused message.
	 */
	public final void writeGender(Message2 g) {
		if (g != null) {
			if (this.gender == 0) {
				g.removeField("gd");
			} else 
				g.putField("gd", String.valueOf(this.gender));
		}
	}
	
	/**
	 * Leaves ugp out for the default group, compared ignoring case.
	 */
	public final void writeUserGroup(Message2 g) {
		if (g != null) { 
			if (!userGroup.equalsIgnoreCase("default"))
				g.putField("ugp", userGroup);
		}
	}
	
	/**
	 * An edit time of 0 means none is set, and the field is left out.
	 */
	public final void writeGroupEditTime(Message2 g) {
		if (g != null) {
			if (this.groupEditTime.get() != 0)
				g.putField("ugpeddt", String.valueOf(groupEditTime.get()));
		}
	}
	
	protected final void writeAvatar(Message2 g) {
		if (g != null)
			g.putField("avatar", this.avatar);
	}  
	
	/**
	 * Writes email, location, birth time, gender and avatar every time. The user group, its edit
	 * time and the sent and received credit counters are not written here, so callers add them
	 * with the write methods.
	 */
	public final Message2 fillPacket(Message2 g, boolean z) {
		g.putField("e", this.email);
		g.putField("l", this.location);
		g.putField("bt", String.valueOf(this.birthTime));
		writeGender(g);
		writeAvatar(g); 
		// True adds the flags, country, font settings, group list, custom avatar settings and
		// credit balance.
		if (z) {
			g.putField("b", this.blocked ? "1" : "0");
			g.putField("u", this.unlocked ? "1" : "0");
			g.putField("i", this.idle ? "1" : "0");
			g.putField("c", this.country);
			g.putField("fs", String.valueOf(this.fontSize));
			g.putField("ff", this.fontFamily);
			g.putField("fgl", getGroupsText());
			g.putField("cstmavts", this.customAvatar);
			g.putField("vdefcs", this.defaultCs);
			g.putField("crds", String.valueOf(this.credits.get()));			
		}		
		return g;
	}

}
