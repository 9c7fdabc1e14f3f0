package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class CurrencyRecordSearch extends PercentValueSupport {
	private static int successCode = 0;
	private static int errorCode = 1;

	private static final CurrencyRecordSearch INSTANCE = new CurrencyRecordSearch();

	public static CurrencyRecordSearch getInstance() {
		return INSTANCE;
	}

	private CurrencyRecordSearch() {
	}

	@Override
	public final void handle(final Connection2 c, final Object msg) {
		final Message2 m = (Message2) msg;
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
			final Message2 outbound = m.clone();
			try {
				final int searchType = Integer.parseInt(m.getField("tp")
						.getType());

				boolean detailed = true;
				if (m.getField("dtl") != null) {
					detailed = m.getField("dtl").getType().equalsIgnoreCase("1");
				}

				CaseInsensitiveKey userLevelKey = g.getStatsCollector()
						.get(from.getUser().getAccount()
								.getUserGroup());
				final ChatSession2 filter = new ChatSession2();

				if (from.getUserType() == 4) {
					if (!userLevelKey.getPermissions()
							.canViewAllRecords()) {
						filter.setUserName(from
								.getUser().getName());
					} else {
						if (m.getField("un") != null) {
							filter.setUserName(m.getField("un")
									.getType().trim());
						}
					}
				} else {
					if (searchType == 3
							&& userLevelKey.getPermissions()
									.canViewAllRecords()) {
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
				if (!detailed && userLevelKey.getPermissions()
						.canViewAllRecords()) {
					filter
							.setUserNamePattern(toLikePattern(filter
									.getUserName()));
				}
				if (detailed && filter.getUserName().length() == 0) {
					throw new Exception(
							"search virtual currency data condtion error: user name is null");
				}

				if (detailed) {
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
					switch (searchType) {
					case 0:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countPaymentUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.findPaymentUsers(filter));
						}
						break;
					case 1:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countRedemptionUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.findRedemptionUsers(filter));
						}
						break;
					case 2:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countPromotionUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.findPromotionUsers(filter));
						}
						break;
					case 3:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countGiftUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.findGiftUsers(filter));
						}
						break;
					case 4:
						if (filter.getPageNumber() == 0) {
							size = g.getStorage().countUpgradeUsers(filter);
							outbound.putField("trn", String.valueOf(size));
							hasUsers = (size != 0);
						}
						if (hasUsers) {
							appendUserNames(outbound, g.getStorage()
									.findUpgradeUsers(filter));
						}
						break;
					}
				}

			} catch (Exception ex) {

				resultCode = errorCode;
			}
			outbound.putField("r", String.valueOf(resultCode));
			from.sendMessage(outbound);
		}
	}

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

	private static void appendTransactionRecords(final Message2 m,
			final ChatGroup g, final ChatSession2 filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countPaymentRecords(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().findPaymentRecords(filter);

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
						String.valueOf(record.getOperationType()));
				child.putField("opn", record.getOperatorName());
				child.putField("dt",
						String.valueOf(record.getDate()));
				child.putField("vfddt",
						String.valueOf(record.getVerifiedDate()));
				child.putField("rfddt",
						String.valueOf(record.getRefundedDate()));
				child.putField("st",
						String.valueOf(record.getStatus()));

				m.addChild(child);
			}
		}
	}

	private static void appendPromotionRecords(final Message2 m,
			final ChatGroup g, final ChatSession2 filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countPromotionRecords(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().findPromotionRecords(filter);

			PromotionProgram record;
			Message2 child;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (PromotionProgram) it.next();
				child = new Message2("ppmavd");
				child.putField("tsid", record.getTransactionId());
				child.putField("rid", record.getRecordId());
				child.putField("ptp",
						String.valueOf(record.getPromotionType()));
				child.putField("crds",
						String.valueOf(record.getCredits()));
				child.putField("tucmscrds",
						String.valueOf(record.getTargetUserCommissionCredits()));
				child.putField("un", record.getUserName());
				child.putField("ulv",
						String.valueOf(record.getUserLevel()));
				child.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				child.putField("tun", record.getTargetUserName());
				child.putField("tucmscrdsamt",
						String.valueOf(record.getTargetUserCommissionCreditsAmount()));
				child.putField("std",
						String.valueOf(record.getDate()));
				child.putField("edt",
						String.valueOf(record.getEndDate()));

				m.addChild(child);
			}
		}
	}

	private static void appendRedemptionRecords(final Message2 m,
			final ChatGroup g, final ChatSession2 filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countRedemptionRecords(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().findRedemptionRecords(filter);

			PointsManager record;
			Message2 child;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (PointsManager) it.next();
				child = new Message2("ppmrmd");
				child.putField("tsid", record.getTransactionId());
				child.putField("rid", record.getRecordId());
				child.putField("ptp",
						String.valueOf(record.getPromotionType()));
				child.putField("crds",
						String.valueOf(record.getCredits()));
				child.putField("tucmscrds",
						String.valueOf(record.getTargetUserCommissionCredits()));
				child.putField("un", record.getUserName());
				child.putField("ulv",
						String.valueOf(record.getUserLevel()));
				child.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				child.putField("tun", record.getTargetUserName());
				child.putField("tucmscrdsamt",
						String.valueOf(record.getTargetUserCommissionCreditsAmount()));
				child.putField("std",
						String.valueOf(record.getDate()));
				child.putField("edt",
						String.valueOf(record.getEndDate()));

				m.addChild(child);
			}
		}
	}

	private static void appendGiftRecords(final Message2 m,
			final ChatGroup g, final ChatSession2 filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countGiftRecords(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().findGiftRecords(filter);

			Message2 c1;
			Message2 c2;
			Message2 c3;
			Dismissal record;
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				record = (Dismissal) it.next();
				c1 = new Message2("sdgftd");
				c1.putField("tsid", record.getTransactionId());
				c1.putField("rid", record.getRecordId());
				c1.putField("gftamt",
						String.valueOf(record.getGiftAmount()));
				c1.putField("un", record.getUserName());
				c1.putField("ulv",
						String.valueOf(record.getUserLevel()));
				c1.putField("crdsamt",
						String.valueOf(record.getCreditsAmount()));
				c1.putField("tun", record.getTargetUserName());
				c1.putField("tulv",
						String.valueOf(record.getTargetUserLevel()));
				c1.putField("tucmscrdsamt",
						String.valueOf(record.getTargetUserCommissionCreditsAmount()));
				c1.putField("dt",
						String.valueOf(record.getDate()));
				c2 = new Message2("gftcg");
				c2.putField("id", record.getGiftCategory().getId());
				c2.putField("n", record.getGiftCategory().getName());
				c3 = new Message2("gft");
				c3.putField("id", record.getGift().getId());
				c3.putField("n", record.getGift().getName());
				c3.putField("desc", record.getGift().getDescription());
				c3.putField("drt",
						String.valueOf(record.getGift().getDuration()));
				c3.putField("tbnlurl", record.getGift().getThumbnailUrl());
				c3.putField("url", record.getGift().getUrl());
				c3.putField("crds",
						String.valueOf(record.getGift().getCredits()));
				c3.putField("tucmscrds",
						String.valueOf(record.getGift().getTargetUserCommissionCredits()));

				c2.addChild(c3);
				c1.addChild(c2);

				m.addChild(c1);
			}
		}
	}

	private static void appendUpgradeRecords(final Message2 m,
			final ChatGroup g, final ChatSession2 filter) {
		boolean hasRecords = true;

		if (filter.getPageNumber() == 0) {
			final int size = g.getStorage().countUpgradeRecords(filter);

			m.putField("trn", String.valueOf(size));

			hasRecords = (size != 0);
		}
		if (hasRecords) {
			final ArrayList records = g.getStorage().findUpgradeRecords(filter);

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
				child.putField("tun", record.getTargetUserName());
				child.putField("tulv",
						String.valueOf(record.getTargetUserLevel()));
				child.putField("dt",
						String.valueOf(record.getDate()));
				m.addChild(child);
			}
		}
	}
}
