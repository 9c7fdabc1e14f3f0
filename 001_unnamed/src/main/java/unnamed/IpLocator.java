package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Looks up the country of an IPv4 address in the ip-to-country table, a CSV file in the data path
 * whose lines are "ip_from","ip_to","code2","code3","country name", the addresses being the
 * numeric values of IPv4 addresses. An address found in no range is "Unknown".
 */
public final class IpLocator {

	private static final Logger logger = Logger.getLogger(IpLocator.class);

	private static final String UNKNOWN = "Unknown";

	private long[] starts = new long[0];

	private long[] ends = new long[0];

	private String[] countries = new String[0];

	/**
	 * Reads the whole table. Lines that cannot be read are skipped; the ranges must be sorted by
	 * their first address, as the table is published.
	 */
	public final void load() {
		File file = new File(ServerBootstrap2.dataPath, ServerBootstrap2.ipCountryFile);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
				if (fields.length < 3) {
					continue;
				}
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim().replace("\"", "");
				}
				try {
					Long.parseLong(fields[0]);
					Long.parseLong(fields[1]);
					rows.add(fields);
				} catch (NumberFormatException e) {
					// a header or a broken line
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "load ip-to-country data error: " + file.getPath() + " -- " + e, 2));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		long[] newStarts = new long[rows.size()];
		long[] newEnds = new long[rows.size()];
		String[] newCountries = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			String[] fields = rows.get(i);
			newStarts[i] = Long.parseLong(fields[0]);
			newEnds[i] = Long.parseLong(fields[1]);
			newCountries[i] = fields[fields.length - 1];
		}
		synchronized (this) {
			starts = newStarts;
			ends = newEnds;
			countries = newCountries;
		}
	}

	public final String lookupCountry(String ip) {
		long value = 0;
		try {
			String[] parts = ip.trim().split("\\.");
			if (parts.length != 4) {
				return UNKNOWN;
			}
			for (int i = 0; i < 4; i++) {
				int part = Integer.parseInt(parts[i]);
				if (part < 0 || part > 255) {
					return UNKNOWN;
				}
				value = (value << 8) | part;
			}
		} catch (Exception e) {
			return UNKNOWN;
		}
		long[] s;
		long[] e;
		String[] c;
		synchronized (this) {
			s = starts;
			e = ends;
			c = countries;
		}
		int low = 0;
		int high = s.length - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (s[mid] > value) {
				high = mid - 1;
			} else if (e[mid] < value) {
				low = mid + 1;
			} else {
				return c[mid];
			}
		}
		return UNKNOWN;
	}
}
