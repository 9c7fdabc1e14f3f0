package unnamed;

/**
 * A row of the users table as it is created or updated: the user name, the password (plain or
 * encoded) and the e-mail address.
 */
public final class UserRecord {

	private String name = "";

	private String address = "";

	private String comment = "";

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/**
	 * The password.
	 */
	public final String getAddress() {
		return this.address;
	}

	public final void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	public final String getPassword() {
		return getAddress();
	}

	public final void setPassword(String password) {
		setAddress(password);
	}

	/**
	 * The e-mail address.
	 */
	public final String getComment() {
		return this.comment;
	}

	public final void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}
}
