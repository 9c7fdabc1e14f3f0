package unnamed;

/**
 * Helpers for dotted IPv4 addresses.
 */
public final class IpAddressUtils {

	private IpAddressUtils() {
	}

	/**
	 * Whether the text is a dotted IPv4 address of four numbers from 0 to 255.
	 */
	public static boolean isValidIpv4(String address) {
		return toOctets(address) != null;
	}

	/**
	 * The address as one number, a.b.c.d giving a*2^24 + b*2^16 + c*2^8 + d.
	 * 
	 * @throws IllegalArgumentException if the text is not an IPv4 address
	 */
	public static long ipToNumber(String address) {
		int[] octets = toOctets(address);
		if (octets == null) {
			throw new IllegalArgumentException("not an IPv4 address: " + address);
		}
		long number = 0;
		for (int i = 0; i < 4; i++) {
			number = (number << 8) | octets[i];
		}
		return number;
	}

	/**
	 * Whether the address is in a private range (10/8, 172.16/12, 192.168/16), the loopback range
	 * or the link-local range.
	 */
	public static boolean isPrivateAddress(String address) {
		int[] o = toOctets(address);
		if (o == null) {
			return false;
		}
		return o[0] == 10 || o[0] == 127 || (o[0] == 172 && o[1] >= 16 && o[1] <= 31)
				|| (o[0] == 192 && o[1] == 168) || (o[0] == 169 && o[1] == 254);
	}

	private static int[] toOctets(String address) {
		if (address == null) {
			return null;
		}
		String[] parts = address.trim().split("\\.", -1);
		if (parts.length != 4) {
			return null;
		}
		int[] octets = new int[4];
		for (int i = 0; i < 4; i++) {
			String part = parts[i];
			if (part.length() == 0 || part.length() > 3) {
				return null;
			}
			for (int k = 0; k < part.length(); k++) {
				if (!Character.isDigit(part.charAt(k))) {
					return null;
				}
			}
			octets[i] = Integer.parseInt(part);
			if (octets[i] > 255) {
				return null;
			}
		}
		return octets;
	}
}
