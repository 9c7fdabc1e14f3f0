/*
 * Answers a logged-in client's search over virtual-currency records and replies with a copy of the
 * request that carries the results and a result code. handle builds a ReportSearchCriteria from
 * the request's short fields. It lets the chat mode and the user group's virtual-currency
 * permission decide which user name the search may cover. It then calls one of five append methods
 * for full records or, in name-only mode, lists the distinct matching user names. Each path asks
 * storage for a total count only on page 0 and skips the list query when that count is zero; any
 * exception turns the result code into errorCode, but the reply is still sent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class CurrencyRecordSearch extends PercentValueSupport {
	private static int successCode = 0;
	/**
	 * Result code written to "r" when anything in the search throws; a completed search uses the
	 * literal 0 set in handle.
	 */
	private static int errorCode = 1;

	/**
	 * One shared instance serves every connection; handle works only with locals and never writes
	 * a field.
	 */
	private static final CurrencyRecordSearch INSTANCE = new CurrencyRecordSearch();

	public static CurrencyRecordSearch getInstance() {
		return INSTANCE;
	}

	private CurrencyRecordSearch() {
	}

	@Override
	public final void handle(final Connection2 c, final Object msg) {
		final Message2 m = (Message2) msg;
		// When resolveUser gives no session the request is dropped without any reply, and a
		// session that is not logged in gets MessageTypes.sendMessage with a null message instead
		// of results.
		final ClientSession from = resolveUser(c, msg);
		if (from == null) {
			return;
		}
		if (!from.isLoggedIn()) {
			MessageTypes.sendMessage(c, null);
			return;
		} else {
			int resultCode = 0;
			final ChatGroup g = from.getServer();
			// The reply starts as a clone of the request, so every request field is echoed back
			// alongside trn, r and the result children.
			final Message2 outbound = m.clone();
			try {
				// tp selects the record kind 0 to 4; a value that does not parse as an int throws
				// here and ends in r=errorCode with no results.
				final int searchType = Integer.parseInt(m.getField("tp")
						.getType());

				// Detailed mode (full records) is the default when dtl is absent; dtl turns it off
				// unless its value is "1" in any case, so dtl=0 switches to name-only results.
				boolean detailed = true;
				if (m.getField("dtl") != null) {
					detailed = m.getField("dtl").getType().equalsIgnoreCase("1");
				}

				// The permission set of the caller's user group decides whether the caller may
				// look at other users' records.
				CaseInsensitiveKey userLevelKey = g.getStatsCollector()
						.getGroup(from.getContext().getSettings()
								.getUserGroup());
				final ReportSearchCriteria filter = new ReportSearchCriteria();

				// In chat mode 4 a user without virtual-currency permission is limited to their
				// own name; one with it may search the name given in un, and without un the name
				// stays as ReportSearchCriteria set it.
				if (from.getChatMode() == 4) {
					if (!userLevelKey.getPermissions()
							.isEnableVirtualCurrency()) {
						filter.setUserName(from
								.getUser().getName());
					} else {
						if (m.getField("un") != null) {
							filter.setUserName(m.getField("un")
									.getType().trim());
						}
					}
				} else {
					// Outside mode 4 only gift searches (tp 3) by a permitted user honour un, and
					// an empty name then falls back to the caller's own. For example, tp 0 with
					// un=bob still searches the caller's own records.
					if (searchType == 3
							&& userLevelKey.getPermissions()
									.isEnableVirtualCurrency()) {
						if (m.getField("un") != null) {
							filter.setUserName(m.getField("un")
									.getType().trim());
						}
					}
					if (filter.getUserName().length() == 0) {
						filter
								.setUserName(from.getUser().getName());
					}
				}
				// Optional paging and filter fields: sdt, edt and rid are parsed as long and the
				// rest as int, and any parse failure throws and yields errorCode.
				if (m.getField("sdt") != null) {
					filter.setStartDate(Long.parseLong(m.getField("sdt").getType()));
				}
				if (m.getField("edt") != null) {
					filter.setEndDate(Long.parseLong(m.getField("edt").getType()));
				}
				if (m.getField("rid") != null) {
					filter.setRecordId(Long.parseLong(m.getField("rid").getType()));
				}
				if (m.getField("rpp") != null) {
					filter.setResultsPerPage(Integer.parseInt(m.getField("rpp").getType()));
				}
				if (m.getField("pn") != null) {
					filter.setPageNumber(Integer.parseInt(m.getField("pn").getType()));
				}
				if (m.getField("untp") != null) {
					filter.setUserNameType(Integer.parseInt(m.getField("untp").getType()));
				}
				if (m.getField("optp") != null) {
					filter.setOperationType(Integer.parseInt(m.getField("optp").getType()));
				}
				if (m.getField("st") != null) {
					filter.setStatus(Integer.parseInt(m.getField("st").getType()));
				}
				if (m.getField("ulv") != null) {
					filter.setUserLevel(Integer.parseInt(m.getField("ulv").getType()));
				}
				// In name-only mode a permitted user's chosen name is passed through
				// withPercentSuffix into userNamePattern; detailed searches and unpermitted users
				// leave the pattern unset.
				if (!detailed && userLevelKey.getPermissions()
						.isEnableVirtualCurrency()) {
					filter
							.setUserNamePattern(withPercentSuffix(filter
									.getUserName()));
				}
				// Detailed searches need a concrete user name; an empty one is turned into an
				// exception, so the reply carries r=errorCode and no records.
				if (detailed && filter.getUserName().length() == 0) {
					throw new Exception(
							"search virtual currency data condtion error: user name is null");
				}

				if (detailed) {
					// A tp outside 0 to 4 matches no case here or in the name-only switch, so the
					// reply goes out with r=0 and no trn or children.
					switch (searchType) {
					case 0:
						appendTransactionRecords(outbound, g, filter);
						break;
					case 1:
						appendRedemptionRecords(outbound, g, filter);
						break;
					case 2:
						appendPromotionRecords(outbound, g, filter);
						break;

					case 3:
						appendGiftRecords(outbound, g, filter);
						break;
					case 4:
						appendUpgradeRecords(outbound, g, filter);
						break;
					}
				} else {
					// only the matching user names are returned
					boolean hasUsers = true;
					int size;
					// Each case mirrors the detailed path: on page 0 the distinct-user count goes
					// into trn and a zero count skips the name query, while later pages run only
					// the name query. For example, pn=0 with 12 matches sets trn=12 and lists the
					// first page, and pn=2 sends names only.
					switch (searchType) {
					case 0:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countDistinctPaymentUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.listEntriesByRange(filter));
						}
						break;
					case 1:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countDistinctPayPerMinutesRoomUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.getPayPerMinuteUserNames(filter));
						}
						break;
					case 2:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countDistinctPayPerMinutesAvUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.listDistinctPayPerMinutesAvUsernames(filter));
						}
						break;
					case 3:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countSendGiftDataDistinctByUserName(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.getSendGiftDataDistinctByUserNames(filter));
						}
						break;
					case 4:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countUpgradeMembershipsByUsername(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.getUpgradeMembershipUsernames(filter));
						}
						break;
					}
				}

			} catch (Exception ex) {

				// Children or trn added before the failure stay in the reply; only r marks it as
				// failed.
				resultCode = errorCode;
			}
			// r is 0 when the search ran through and errorCode otherwise; the reply goes out
			// through the session rather than directly over c.
			outbound.putField("r", String.valueOf(resultCode));
			from.sendMessage(outbound);
		}
	}

	/**
	 * Adds one "u" child with an "un" field per list element, in list order; elements must be
	 * Strings or the cast throws, and an empty list adds nothing.
	 */
	private static void appendUserNames(final Message2 m,
			final ArrayList names) {
		final Iterator it = names.iterator();
		Message2 user;
		while (it.hasNext()) {
			user = new Message2("u");
			user.putField("un", (String) it.next());
			m.addChild(user);
		}
	}

	/**
	 * Detailed search for tp 0: writes trn on page 0 and then one pmtd child per PaymentRecord,
	 * with non-string values turned to text by String.valueOf.
	 */
	private static void appendTransactionRecords(final Message2 m,
			final ChatGroup g, final ReportSearchCriteria filter) {
		boolean hasRecords = true;

		// The total is counted only for page 0, so the client receives trn once per search, and a
		// count of zero also skips the list query.
		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countPaymentLogs(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().listPaymentLogs(filter);

			PaymentRecord record;
			Message2 child;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (PaymentRecord) it.next();
				child = new Message2("pmtd");
				child.putField("un", record.getUserName());
				child.putField("ulv",
						String.valueOf(record.getUserLevel()));
				child.putField("tsid", record.getTransactionId());
				child.putField("odid", record.getOrderId());
				child.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				child.putField("csamt",
						String.valueOf(record.getCashAmount()));
				child.putField("optp",
						String.valueOf(record.getOperatorType()));
				child.putField("opn", record.getOperatorName());
				child.putField("dt",
						String.valueOf(record.getDateTime()));
				child.putField("vfddt",
						String.valueOf(record.getVerifiedDateTime()));
				child.putField("rfddt",
						String.valueOf(record.getRefundDateTime()));
				child.putField("st",
						String.valueOf(record.getStatus()));

				m.addChild(child);
			}
		}
	}

	/**
	 * Detailed search for tp 2: counts and lists pay-per-minute AV entries, each as a ppmavd child
	 * carrying transaction, room, pay type, credit, commission, both users and start and end
	 * times.
	 */
	private static void appendPromotionRecords(final Message2 m,
			final ChatGroup g, final ReportSearchCriteria filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countPayPerMinutesAv(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().listPayPerMinutesAv(filter);

			BasicRoomHandler record;
			Message2 child;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (BasicRoomHandler) it.next();
				child = new Message2("ppmavd");
				child.putField("tsid", record.getTransactionId());
				child.putField("rid", record.getRoomId());
				child.putField("ptp",
						String.valueOf(record.getPayType()));
				child.putField("crds",
						String.valueOf(record.getCredits()));
				child.putField("tucmscrds",
						String.valueOf(record.getToUserCommissionCredits()));
				child.putField("un", record.getUserName());
				child.putField("ulv",
						String.valueOf(record.getUserLevel()));
				child.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				child.putField("tun", record.getToUserName());
				child.putField("tucmscrdsamt",
						String.valueOf(record.getToUserCommissionCreditsAmount()));
				child.putField("std",
						String.valueOf(record.getStartDateTime()));
				child.putField("edt",
						String.valueOf(record.getEndDateTime()));

				m.addChild(child);
			}
		}
	}

	/**
	 * Detailed search for tp 1: same shape and field keys as appendPromotionRecords, but reads
	 * ConnectionStats rows from the room pay-per-minute queries and tags each child ppmrmd.
	 */
	private static void appendRedemptionRecords(final Message2 m,
			final ChatGroup g, final ReportSearchCriteria filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countPayPerMinutesRoom(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().getPayPerMinuteRecords(filter);

			ConnectionStats record;
			Message2 child;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (ConnectionStats) it.next();
				child = new Message2("ppmrmd");
				child.putField("tsid", record.getTransactionId());
				child.putField("rid", record.getRoomId());
				child.putField("ptp",
						String.valueOf(record.getPayType()));
				child.putField("crds",
						String.valueOf(record.getCredits()));
				child.putField("tucmscrds",
						String.valueOf(record.getToUserCommissionCredits()));
				child.putField("un", record.getUserName());
				child.putField("ulv",
						String.valueOf(record.getUserLevel()));
				child.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				child.putField("tun", record.getToUserName());
				child.putField("tucmscrdsamt",
						String.valueOf(record.getToUserCommissionCreditsAmount()));
				child.putField("std",
						String.valueOf(record.getStartDateTime()));
				child.putField("edt",
						String.valueOf(record.getEndDateTime()));

				m.addChild(child);
			}
		}
	}

	/**
	 * Detailed search for tp 3: each RequestState becomes an sdgftd child that nests a gftcg
	 * child, which in turn nests one gft child, so a client walks three levels per record.
	 */
	private static void appendGiftRecords(final Message2 m,
			final ChatGroup g, final ReportSearchCriteria filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countSendGiftData(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().getGiftSendList(filter);

			Message2 c1;
			Message2 c2;
			Message2 c3;
			RequestState record;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (RequestState) it.next();
				c1 = new Message2("sdgftd");
				c1.putField("tsid", record.getTransactionId());
				c1.putField("rid", record.getRoomId());
				c1.putField("gftamt",
						String.valueOf(record.getGiftsAmount()));
				c1.putField("un", record.getUserName());
				c1.putField("ulv",
						String.valueOf(record.getUserLevel()));
				c1.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				c1.putField("tun", record.getToUserName());
				c1.putField("tulv",
						String.valueOf(record.getToUserLevel()));
				c1.putField("tucmscrdsamt",
						String.valueOf(record.getToUserCommissionCreditsAmount()));
				c1.putField("dt",
						String.valueOf(record.getDateTime()));
				// The category and gift children are filled from getters whose names differ from
				// the field keys; for example, gft id comes from getName and url from getIp. Keep
				// this mapping in step on both sides when changing either.
				c2 = new Message2("gftcg");
				c2.putField("id", record.getGiftCategory().getToken());
				c2.putField("n", record.getGiftCategory().getSecret());
				c3 = new Message2("gft");
				c3.putField("id", record.getGift().getName());
				c3.putField("n", record.getGift().getTitle());
				c3.putField("desc", record.getGift().getUserAgent());
				c3.putField("drt",
						String.valueOf(record.getGift().getStatus()));
				c3.putField("tbnlurl", record.getGift().getHost());
				c3.putField("url", record.getGift().getIp());
				c3.putField("crds",
						String.valueOf(record.getGift().getCreatedAt()));
				c3.putField("tucmscrds",
						String.valueOf(record.getGift().getUpdatedAt()));

				c2.addChild(c3);
				c1.addChild(c2);

				m.addChild(c1);
			}
		}
	}

	/**
	 * Detailed search for tp 4: writes trn on page 0, then one upgdmbshpd child per Membership
	 * with group, credits, duration, both users and their levels, and date.
	 */
	private static void appendUpgradeRecords(final Message2 m,
			final ChatGroup g, final ReportSearchCriteria filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countUpgradeMemberships(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().getUpgradeMembershipList(filter);

			Membership record;
			Message2 child;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (Membership) it.next();
				child = new Message2("upgdmbshpd");
				child.putField("tsid", record.getTransactionId());
				child.putField("ugp", record.getUserGroup());
				child.putField("crds",
						String.valueOf(record.getCredits()));
				child.putField("drt",
						String.valueOf(record.getDuration()));
				child.putField("un", record.getUserName());
				child.putField("ulv",
						String.valueOf(record.getUserLevel()));
				child.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				child.putField("tun", record.getToUserName());
				child.putField("tulv",
						String.valueOf(record.getToUserLevel()));
				child.putField("dt",
						String.valueOf(record.getDate()));
				m.addChild(child);
			}
		}
	}
}
