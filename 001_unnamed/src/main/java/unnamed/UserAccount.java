package unnamed;

public final class UserAccount
{
	private String username = "";

	private String password = "";

	private boolean encrypted = false;

	private String role = "superadmin";

	/**
	 * constructor.
	 * 
	 * @param username username
	 * 
	 * @param password password, may be clear or encrypted
	 * 
	 * @param encrypted is password encrypted?
	 * 
	 * @param role role of the user
	 */
	public UserAccount(String username, String password, boolean encrypted, String role)
	{
		this.username = username;

		this.password = password;

		this.encrypted = encrypted;

		this.role = role;
	}

	/**
	 * check if the provided password matched.
	 * 
	 * @param passwordIn provided password
	 * 
	 * @return true if the passwords matched, otherwise false
	 */
	public final boolean matchesPassword(String passwordIn)
	{
		boolean matched = false;

		if (encrypted)
		{
			matched = com.alsara.jchat.ServerBootstrap2.cacheStore.md5(passwordIn).equalsIgnoreCase(password);
		}
		else
		{
			matched = passwordIn.equals(password);
		}

		return matched;
	}

	public final String getUsername()
	{
		return username;
	}

	public final String getPassword()
	{
		return password;
	}

	public final boolean isEncrypted()
	{
		return encrypted;
	}

	public final void setEncrypted(boolean value)
	{
		encrypted = value;
	}

	public final void setPassword(String password)
	{
		this.password = password;
	}

	public final String getRole()
	{
		return role;
	}

	public final void setRole(String role)
	{
		this.role = role;
	}
}
