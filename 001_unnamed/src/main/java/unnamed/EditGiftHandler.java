/*
 * Edits a gift, and can move it to another category, for an admin whose group has virtual currency
 * rights. It finds the current category ("ocgid"), the gift in it ("id") and the target category
 * ("ncgid"). It then builds a replacement from the request fields and saves it through storage
 * before swapping it into the category lists. A success is broadcast to the groups; any other
 * result goes only to the requester.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditGiftHandler extends PercentValueSupport {

				private static final Logger logger = Logger.getLogger(EditGiftHandler.class);

				private static int SUCCESS = 0;
				
				private static int ERROR = 1;

				private static int GIFT_NOT_EXIST = 2;
						
				private static int NEW_CATEGORY_NOT_EXIST = 3;

				private static String[] resultCodes = new String[] {
				                "EDIT_GIFT_SUCCESS",
				                "EDIT_GIFT_ERROR",
						        "EDIT_GIFT_ERROR_GIFT_NOT_EXIST",
						        "EDIT_GIFT_ERROR_NEW_GIFT_CATEGORY_NOT_EXIST"
				};
				
				/**
				 * Single shared instance; the constructor is private, so callers use getInstance.
				 */
				private static final EditGiftHandler INSTANCE = new EditGiftHandler();
				
				/**
				 * Utility to get the instance
				 * 
				 * @return The EditGiftHandler instance
				 */
				public static EditGiftHandler getInstance() {
					return INSTANCE;
				}
				
				/**
				 * Private constructor
				 */
				private EditGiftHandler() {
				}
				
				@Override
				public final void handle(Connection2 conn, Object message) {
					Message2 m = (Message2)message;
					ClientSession session = resolveUser(conn, message);
					if (session == null) {
						return;
					} else if (!session.isLoggedIn()) {
						MessageTypes.sendMessage(conn, null);
						return;
					} else {
						ChatGroup server = session.getServer();
						
						int result = ERROR;
						String adminLoginName = session.getContext().getLoginName();
					
						// Check if admin has this permission
						if (!server.getStatsCollector().getGroup(
								session.getContext().getSettings()
										.getUserGroup()).getPermission()
										.isEnableVirtualCurrency()) {
								// No reply is sent when permission is missing.
								LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit gift, no permission - " + adminLoginName, 0));
								return;
						}
						
						UserInfo currentData = null;
						
						ConnectRequest currentCategory = server.getSyncer().getGiftStore().getCategories().findCategory(m.getField("ocgid").getType());
						ConnectRequest newCategory = server.getSyncer().getGiftStore().getCategories().findCategory(m.getField("ncgid").getType());
						
						// The gift lookup is assigned inside the condition and runs only when the
						// current category exists.
						if (currentCategory == null || (currentData = currentCategory.getExtras().find(m.getField("id").getType())) == null) {
							// Gift or its current category not found
							result = GIFT_NOT_EXIST;
						} else if (newCategory == null) {
							// New category not found
							result = NEW_CATEGORY_NOT_EXIST;
						} else {
							
							// The edit is made on a new gift of the same id, which takes the listed
							// gift's place only once it is saved.
							String id = currentData.getName();
							currentData = new UserInfo();
							currentData.setName(id);

							// Set the data
							currentData.setTitle(m.getField("n").getType());
							currentData.setUserAgent(m.getField("desc").getType());
							// The numeric fields are parsed without a guard, so a non-numeric
							// "drt", "crds" or "tucmscrds" throws out of handle before any reply.
							currentData.setStatus(Integer.parseInt(m.getField("drt").getType()));
							currentData.setHost(m.getField("tbnlurl").getType());
							currentData.setIp(m.getField("url").getType());
							currentData.setCreatedAt(Long.parseLong(m.getField("crds").getType()));
							currentData.setUpdatedAt(Long.parseLong(m.getField("tucmscrds").getType()));
							currentData.setOnline(m.getField("eab").getType().equalsIgnoreCase("1"));
												
							// Credits must reach the minimum before the gift is saved
							if (currentData.getCreatedAt() < currentData.getUpdatedAt()) {
								result = ERROR;
							} else if (!server.getStorage().updateGift(newCategory, currentData)) {
								result = ERROR;
							} else {
								// The old entry is removed by name before the new one is
								// registered. When both categories are the same, the gift is
								// replaced within it.
								currentCategory.getExtras().remove(currentData.getName());
								newCategory.getExtras().register(currentData);
								result = SUCCESS;
							}
						}
						
						// Send response
						Message2 r = m.clone();						
						r.putField("r", String.valueOf(result));
						
						// The broadcast goes to the groups and is not echoed to the requester
						// separately.
						if (result == SUCCESS) {
							server.requestSender.broadcastToGroups(r, true);
						} else {
							session.sendMessage(r);
						}
						
						server.sendSystemMessage(session.getContext().getLoginName() + 
								"[ip: " + session.getPageIndex() + "] edit gift -- " + resultCodes[result]);
					}
				}					
}
