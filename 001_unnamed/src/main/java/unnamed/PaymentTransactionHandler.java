package unnamed;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 处理充值消息
 */

public final class PaymentTransactionHandler implements MessageHandler2 {
	
	private static final PaymentTransactionHandler instance = new PaymentTransactionHandler();
	private long tolerance = 1000;
	
	public static PaymentTransactionHandler getInstance() {
		return instance;
	}
	
	private PaymentTransactionHandler() {}


	@Override
	public final void handle(Connection2 connection, Object object) {
		
		if(ConnectionLimiter.activeConnections.remove(connection) == null) {
			connection.flush();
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
				group = "default";
			}
			
			ChatGroup chatGroup = ChatGroup.findGroup(group);
			if(chatGroup != null) {
				result = processPayment(chatGroup, inMsg) ? 1 : 0;
			} else {
				result = 2;
			}
		} catch(Exception e) {
			result = 1;
		}
		outMsg = new Message2("PMTNTFCT");
		outMsg.putField("r", String.valueOf(result));
		connection.write(outMsg, true);
	}
	
	private boolean isAmountValid(VirtualCurrencySettings settings, PaymentRecord paymentRecord) {
		try {
			Statistics stats = settings.getBalances().findStatistics(String.valueOf(paymentRecord.getCredits()));
			
			if(paymentRecord.getCredits() == 0 || Double.compare(paymentRecord.getAmount(), 0) == 0) {
				return true;
			}
			if(stats != null && Double.compare(stats.getRatio(), paymentRecord.getAmount()) == 0) {
				return true;
			}
			
			long ratio = (long) (paymentRecord.getCredits() / paymentRecord.getAmount());
			if(!isWithinTolerance(ratio, tolerance) && !isWithinTolerance(ratio, settings.getReference().getValue())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static boolean isWithinTolerance(long value, long reference) {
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
		
		if(chatGroup.getSyncer().getSettings().getPaymentGateway().getKey() != null) {
			String decryptReturnValue = chatGroup.getSyncer().getSettings().getPaymentGateway().decrypt(inMsg.getField("v").getType().trim());
			Map<String, String> map = new HashMap<String, String>();
			StringTokenizer st1 = new StringTokenizer(decryptReturnValue, "&");
			while (st1.hasMoreTokens()) {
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
			double creditAmount = Math.abs(Double.parseDouble(csamt));
			
			if(paymentType == 2) {
				rfddt = map.get("rfddt");
				checkIsNullOrEmpty(rfddt);
				paymentRecord = chatGroup.getStorage().findPayment(odid, creditAmount);
				if(paymentRecord != null) {
					paymentRecord.setType(paymentType);
					paymentRecord.setRefundDate(Long.parseLong(rfddt));
					paymentRecord.setAmount(-creditAmount);
					paymentRecord.setCredits(-Math.abs(paymentRecord.getCredits()));
				}
			} else if(paymentType == 3) {
				paymentRecord = chatGroup.getStorage().findPayment(odid, creditAmount);
				if(paymentRecord != null) {
					crdsamt = map.get("crdsamt");
					checkIsNullOrEmpty(crdsamt);
					long creditChange = Math.abs(Long.parseLong(crdsamt));
					
					paymentRecord.setAmountChange(creditAmount - paymentRecord.getAmount());
					paymentRecord.setCreditChange(creditChange - paymentRecord.getCredits());
					paymentRecord.setType(paymentType);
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
				if(map.get("ulv") != null) {
					ulv = map.get("ulv");
					checkIsNullOrEmpty(ulv);
					level = Integer.parseInt(ulv);
				}
				
				paymentRecord = new PaymentRecord();
				paymentRecord.setType(paymentType);
				paymentRecord.setUserName(userName);
				paymentRecord.setLevel(level);
				paymentRecord.setTransactionId(tsid);
				paymentRecord.setOrderId(odid);
				paymentRecord.setDate(Long.parseLong(dt));
				paymentRecord.setVerifiedDate(Long.parseLong(vfddt));
				paymentRecord.setPaymentMethod(pmtn);
				paymentRecord.setAmount(creditAmount);
				paymentRecord.setCredits(credits);
				
				if(!isAmountValid(chatGroup.getSyncer().getSettings(), paymentRecord)) {
					paymentRecord = null;
				}
			}
		}
		
		if(paymentRecord != null) {
			if(paymentRecord.getType() == 2) {
				result = chatGroup.getStorage().updatePayment(paymentRecord);
			} else if(paymentRecord.getType() == 3) {
				paymentRecord.setType(1);
				result = chatGroup.getStorage().updatePayment(paymentRecord);
			} else if(paymentRecord.getType() == 1) {
				result = chatGroup.getStorage().insertPayment(paymentRecord);
			}
			
			if(result) {
				if(paymentRecord.getCreditChange() != 0) {
					paymentRecord.setAmount(paymentRecord.getRefundAmount());
					paymentRecord.setCredits(paymentRecord.getCreditChange());
					paymentRecord.setType(3);
				}
				
				chatGroup.getSyncer().enqueue(paymentRecord);
			}
		}
		
		return !result;
	}
	
	private static void checkIsNullOrEmpty(String value) {
		try {
			if(value == null || value.length() == 0) {
				throw new Exception();
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
