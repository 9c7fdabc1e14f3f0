/*
 * Handles payment notifications for a chat group. handle accepts a connection only if it can take
 * it out of ConnectionLimiter.activeConnections, and picks the group from field g. It replies with
 * a PMTNTFCT message whose r is 0 on success, 1 on failure and 2 for an unknown group.
 * processPayment decrypts field v with the group's app key into key=value pairs and builds a
 * PaymentRecord for status 2, status 3 or a new record. It stores that record and, on success,
 * passes it to the group's syncer.
 */
package unnamed;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 处理充值消息
 */

public final class PaymentTransactionHandler implements MessageHandler2 {
	
	/**
	 * A single shared instance, since the only constructor is private.
	 */
	private static final PaymentTransactionHandler instance = new PaymentTransactionHandler();
	/**
	 * A credits-per-cash ratio accepted within 1%, checked alongside the configured exchange rate.
	 */
	private long tolerance = 1000;
	
	public static PaymentTransactionHandler getInstance() {
		return instance;
	}
	
	private PaymentTransactionHandler() {}


	@Override
	public final void handle(Connection2 connection, Object object) {
		
		// Removing the connection means each one is handled once, and an unknown connection is
		// closed without a reply.
		if(ConnectionLimiter.activeConnections.remove(connection) == null) {
			connection.close();
			return;
		}
		
		Message2 inMsg = (Message2) object;
		Message2 outMsg;
		int result = 1;
		try {
			String group = "";
			if(inMsg.getField("g") != null) {
				group = inMsg.getField("g").getType().trim();
			}
			if(group.length() == 0) {
				// An absent or blank g selects the group named default.
				group = "default";
			}
			
			ChatGroup chatGroup = ChatGroup.findGroup(group);
			if(chatGroup != null) {
				// processPayment returns true on failure, so true maps to 1.
				result = processPayment(chatGroup, inMsg) ? 1 : 0;
			} else {
				result = 2;
			}
		} catch(Exception e) {
			// Any exception, including a missing required field, is reported as failure.
			result = 1;
		}
		outMsg = new Message2("PMTNTFCT");
		outMsg.putField("r", String.valueOf(result));
		connection.write(outMsg, true);
	}
	
	private boolean isAmountValid(VirtualCurrencySettings settings, PaymentRecord paymentRecord) {
		try {
			Statistics stats = settings.getCreditsList().find(String.valueOf(paymentRecord.getCreditsAmount()));
			
			// A zero credit or zero cash amount is accepted without a ratio check, which also
			// keeps the division below from dividing by zero.
			if(paymentRecord.getCreditsAmount() == 0 || Double.compare(paymentRecord.getCashAmount(), 0) == 0) {
				return true;
			}
			// The amount is accepted when the credits list has an entry for this credit amount
			// whose ratio equals the cash amount.
			if(stats != null && Double.compare(stats.getRatio(), paymentRecord.getCashAmount()) == 0) {
				return true;
			}
			
			// Otherwise the truncated credits-per-cash ratio must be within 1% of tolerance or of
			// the exchange rate; for example, 5000 credits for 5.0 cash gives 1000, which equals
			// tolerance.
			long ratio = (long) (paymentRecord.getCreditsAmount() / paymentRecord.getCashAmount());
			if(!isWithinTolerance(ratio, tolerance) && !isWithinTolerance(ratio, settings.getExchangeRate().getRate())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static boolean isWithinTolerance(long value, long reference) {
		// Uses integer division, so reference 1000 gives thresh 10 and accepts 991 to 1009
		// (exclusive bounds). A reference below 100 gives 0, so only an exact match passes.
		long thresh = reference/100;
		return value == reference || (value > reference-thresh && value < reference+thresh);
	}
	
	/**
	 * 处理支付记录，失败时返回true
	 */
	private boolean processPayment(ChatGroup chatGroup, Message2 inMsg) throws Exception {
		String st, odid, rfddt, tsid, csamt, crdsamt,
					dt, vfddt, pmtn, ulv, userName;
		PaymentRecord paymentRecord = null;
		boolean result = false;
		
		// Without a key holder nothing is decoded, the record stays null and failure is reported.
		if(chatGroup.getSyncer().getVirtualCurrency().getAppKey().getKeyHolder() != null) {
			String decryptReturnValue = chatGroup.getSyncer().getVirtualCurrency().getAppKey().decrypt(inMsg.getField("v").getType().trim());
			Map<String, String> map = new HashMap<String, String>();
			StringTokenizer st1 = new StringTokenizer(decryptReturnValue, "&");
			while (st1.hasMoreTokens()) {
				// A pair without = maps to an empty value, and non-empty values are URL-decoded as
				// UTF-8.
				String[] temp = st1.nextToken().split("=");
				String value = "";
				if (temp.length > 1) {
					value = temp[1];
				}
				
				// 解码字段值
				if (value.length() > 0) {
					value = URLDecoder.decode(value.trim(), "UTF-8");
				}

				map.put(temp[0], value);

			}
			
			st = map.get("st");
			checkIsNullOrEmpty(st);
			odid = map.get("odid");
			checkIsNullOrEmpty(odid);
			csamt = map.get("csamt");
			checkIsNullOrEmpty(csamt);
			
			int paymentType = Integer.parseInt(st);
			// Amounts are taken as absolute values, and the status 2 branch negates them itself.
			double creditAmount = Math.abs(Double.parseDouble(csamt));
			
			if(paymentType == 2) {
				rfddt = map.get("rfddt");
				checkIsNullOrEmpty(rfddt);
				// The stored record is found by order id and cash amount; if there is none, the
				// record stays null and failure is reported.
				paymentRecord = chatGroup.getStorage().getPaymentLog(odid, creditAmount);
				if(paymentRecord != null) {
					paymentRecord.setStatus(paymentType);
					paymentRecord.setRefundDateTime(Long.parseLong(rfddt));
					paymentRecord.setCashAmount(-creditAmount);
					paymentRecord.setCreditsAmount(-Math.abs(paymentRecord.getCreditsAmount()));
				}
			} else if(paymentType == 3) {
				paymentRecord = chatGroup.getStorage().getPaymentLog(odid, creditAmount);
				if(paymentRecord != null) {
					crdsamt = map.get("crdsamt");
					checkIsNullOrEmpty(crdsamt);
					long creditChange = Math.abs(Long.parseLong(crdsamt));
					
					// Changes are the new values minus the stored ones: stored 10 cash and 1000
					// credits with csamt 12 and crdsamt 1200 give 2 and 200.
					paymentRecord.setCashChange(creditAmount - paymentRecord.getCashAmount());
					paymentRecord.setCreditsChange(creditChange - paymentRecord.getCreditsAmount());
					paymentRecord.setStatus(paymentType);
				}
			} else {
				userName = map.get("un");
				checkIsNullOrEmpty(userName);
				tsid = map.get("tsid");
				checkIsNullOrEmpty(tsid);
				dt = map.get("dt");
				checkIsNullOrEmpty(dt);
				vfddt = map.get("vfddt");
				checkIsNullOrEmpty(vfddt);
				pmtn = map.get("pmtn");
				checkIsNullOrEmpty(pmtn);
				crdsamt = map.get("crdsamt");
				checkIsNullOrEmpty(crdsamt);
				long credits = Math.abs(Long.parseLong(crdsamt));
				int level = 0;
				// ulv is optional, and the level stays 0 without it.
				if(map.get("ulv") != null) {
					ulv = map.get("ulv");
					checkIsNullOrEmpty(ulv);
					level = Integer.parseInt(ulv);
				}
				
				paymentRecord = new PaymentRecord();
				paymentRecord.setStatus(paymentType);
				paymentRecord.setUserName(userName);
				paymentRecord.setUserLevel(level);
				paymentRecord.setTransactionId(tsid);
				paymentRecord.setOrderId(odid);
				paymentRecord.setDateTime(Long.parseLong(dt));
				paymentRecord.setVerifiedDateTime(Long.parseLong(vfddt));
				paymentRecord.setOperatorName(pmtn);
				paymentRecord.setCashAmount(creditAmount);
				paymentRecord.setCreditsAmount(credits);
				
				// A record that fails the amount check is dropped, which reports failure.
				if(!isAmountValid(chatGroup.getSyncer().getVirtualCurrency(), paymentRecord)) {
					paymentRecord = null;
				}
			}
		}
		
		if(paymentRecord != null) {
			if(paymentRecord.getStatus() == 2) {
				result = chatGroup.getStorage().updatePaymentData(paymentRecord);
			} else if(paymentRecord.getStatus() == 3) {
				// A status 3 record is stored back as status 1, while its change fields keep the
				// differences.
				paymentRecord.setStatus(1);
				result = chatGroup.getStorage().updatePaymentData(paymentRecord);
			} else if(paymentRecord.getStatus() == 1) {
				// Only status 1 adds a new log entry, so any other st from the last branch leaves
				// result false.
				result = chatGroup.getStorage().addPaymentLog(paymentRecord);
			}
			
			if(result) {
				// A nonzero credit change replaces the amounts with the changes and sets status 3
				// before the record is applied, so the example above is applied as 2 cash and 200
				// credits.
				if(paymentRecord.getCreditsChange() != 0) {
					paymentRecord.setCashAmount(paymentRecord.getCashChange());
					paymentRecord.setCreditsAmount(paymentRecord.getCreditsChange());
					paymentRecord.setStatus(3);
				}
				
				chatGroup.getSyncer().applyCreditRecord(paymentRecord);
			}
		}
		
		// The result is inverted so that true means failure, as handle expects.
		return !result;
	}
	
	private static void checkIsNullOrEmpty(String value) {
		try {
			// Throws a checked Exception from a method that declares none, and handle's catch
			// turns it into result 1.
			if(value == null || value.length() == 0) {
				throw new Exception();
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		// The cast to T is erased, so t is thrown unchanged without any throws clause, and the
		// RuntimeException return type lets callers write throw.
		throw (T) t;
	}
}
