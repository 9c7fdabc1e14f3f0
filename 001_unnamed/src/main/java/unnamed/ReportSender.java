/*
 * Singleton handler that replies to a logged-in client with a clone of its request, extended with
 * the group's settings read from the group's syncer. The children are appended in the order "vc"
 * (account), "ppm" (pay per minute, with nested "mstav"), "vgft" (gift categories) and "upgdmbshp"
 * (membership). Booleans are encoded as "1" or "0" and numbers through String.valueOf.
 * buildAccountNode is public and static, so other code can emit the same account block.
 */
package unnamed;

public final class ReportSender extends PercentValueSupport
{
  /**
   * This is assigned in the static initializer at the end of the class; the private constructor
   * keeps it the only instance.
   */
  private static final ReportSender instance;
  
  public static ReportSender getInstance()
  {
    return instance;
  }
  
  private ReportSender() {}
  
  @Override
  public final void handle(Connection2 con, Object message)
  {
    // The message must be a Message2. The cast runs before the session check, so any other type
    // throws ClassCastException even when the session is unknown.
    Message2 input = (Message2)message;
    ClientSession sess = resolveUser(con, message);
    
    if (sess == null) {
      return;
    }
    if (!sess.isLoggedIn()) {
      MessageTypes.sendMessage(con, null);
      return;
    }
    
    ChatGroup cg = sess.getServer();
    // Every child added below goes onto this clone; input itself receives no addChild calls.
    Message2 output = input.clone();
    
    output.addChild(buildAccountNode(new Message2("vc"), cg));
    
    Message2 msg = new Message2("ppm");
    msg.putField("eab", cg.getSyncer().getPayPerMinute().isEnabled() ? "1" : "0");
    
    // This node is nested inside "ppm", not added to output directly. Each field re-walks the
    // getter chain from cg on every read.
    Message2 node = new Message2("mstav");
    node.putField("eabad", cg.getSyncer().getPayPerMinute().getMasterAudioVideo().isAudioEnabled() ? "1" : "0");
    node.putField("eabvd", cg.getSyncer().getPayPerMinute().getMasterAudioVideo().isVideoEnabled() ? "1" : "0");
    node.putField("cptwd", String.valueOf(cg.getSyncer().getPayPerMinute().getMasterAudioVideo().getCaptureWidth()));
    node.putField("cptht", String.valueOf(cg.getSyncer().getPayPerMinute().getMasterAudioVideo().getCaptureHeight()));
    node.putField("ogbw", String.valueOf(cg.getSyncer().getPayPerMinute().getMasterAudioVideo().getOutgoingBandwidth()));
    node.putField("qlt", String.valueOf(cg.getSyncer().getPayPerMinute().getMasterAudioVideo().getQuality()));
    node.putField("fps", String.valueOf(cg.getSyncer().getPayPerMinute().getMasterAudioVideo().getFps()));
    node.putField("cstmsz", cg.getSyncer().getPayPerMinute().getMasterAudioVideo().isCustomSize() ? "1" : "0");
    node.putField("cstmqlt", cg.getSyncer().getPayPerMinute().getMasterAudioVideo().isCustomQuality() ? "1" : "0");
    msg.addChild(node);
    output.addChild(msg);
    
    msg = new Message2("vgft");
    msg.putField("eab", cg.getSyncer().getGroupSettings().isEnabled() ? "1" : "0");
    msg.putField("gftptcrdsbv", String.valueOf(cg.getSyncer().getGroupSettings().getCreditsBase()));
    msg.putField("dftatplygfttoot", cg.getSyncer().getGroupSettings().isAutoPlayGiftToOther() ? "1" : "0");
    msg.putField("dftatplygfttome", cg.getSyncer().getGroupSettings().isAutoPlayGiftToMe() ? "1" : "0");
    msg.putField("dftgftlptp", String.valueOf(cg.getSyncer().getGroupSettings().getLoopType()));
    
    // Each category becomes one "gftcg" node, with its token as "id" and its secret as "n". Its
    // extras become "gft" children whose fields come from UserInfo getters under the keys shown.
    for (ConnectRequest customGrop : cg.getSyncer().getGroupSettings().getCategories().toArray()) {
      node = new Message2("gftcg");
      node.putField("id", customGrop.getToken());
      node.putField("n", customGrop.getSecret());
      for (UserInfo gft : customGrop.getExtras().all()) {
        Message2 gftNode = new Message2("gft");
        gftNode.putField("id", gft.getName());
        gftNode.putField("n", gft.getTitle());
        gftNode.putField("desc", gft.getUserAgent());
        gftNode.putField("drt", String.valueOf(gft.getStatus()));
        gftNode.putField("tbnlurl", gft.getHost());
        gftNode.putField("url", gft.getIp());
        gftNode.putField("crds", String.valueOf(gft.getCreatedAt()));
        gftNode.putField("tucmscrds", String.valueOf(gft.getUpdatedAt()));
        gftNode.putField("eab", gft.isOnline() ? "1" : "0");
        node.addChild(gftNode);
      }
      
      msg.addChild(node);
    }
    
    output.addChild(msg);
    
    msg = new Message2("upgdmbshp");
    msg.putField("eab", cg.getSyncer().getMembership().isEnabled() ? "1" : "0");
    
    // The element name comes from data, not from a fixed tag. Keys that trim to the same text,
    // such as " gold " and "gold", both produce a child named "gold".
    for (CaseInsensitiveName custGroup : cg.getSyncer().getMembership().getAll()) {
      String custGroupName = custGroup.getKey().trim();
      Message2 typeNode = new Message2(custGroupName);
      typeNode.putField("mtlcrds", String.valueOf(custGroup.getLastActive()));
      typeNode.putField("dp", custGroup.getLabel());
      msg.addChild(typeNode);
    }
    
    output.addChild(msg);
    
    sess.sendMessage(output);
  }
  
  /**
   * Fills root in place and returns the same object, so the caller may use either reference. The
   * children are appended in the order pmtlst, crdslst, ofwl, excgrt, encrds, usrllst, mstllst,
   * pmturl.
   */
  public static Message2 buildAccountNode(Message2 root, ChatGroup cg)
  {
    root.putField("eab", cg.getSyncer().getAccount().isEnabled() ? "1" : "0");
    root.putField("md", String.valueOf(cg.getSyncer().getAccount().getMode()));
    root.putField("appid", cg.getSyncer().getAccount().getAppId());
    
    // When there is no key holder, "mdl" and "expnt" are still written, as empty strings, so both
    // fields are always present.
    ModelInfo ModelInfo = cg.getSyncer().getAccount().getAppKey().getKeyHolder();
    root.putField("mdl", ModelInfo == null ? "" : ModelInfo.getModulus());
    root.putField("expnt", ModelInfo == null ? "" : ModelInfo.getExponent());
    
    Message2 node = new Message2("pmtlst");
    for (KeyValueEntry payment : cg.getSyncer().getAccount().getPaymentList().getAll()) {
      Message2 itmNode = new Message2("itm");
      itmNode.putField("n", payment.getKey());
      itmNode.putField("seq", String.valueOf(payment.getPriority()));
      itmNode.putField("ic", payment.getValue());
      node.addChild(itmNode);
    }
    root.addChild(node);
    
    node = new Message2("crdslst");
    for (Statistics credit : cg.getSyncer().getAccount().getCreditsList().all()) {
      Message2 itmNode = new Message2("itm");
      itmNode.putField("crds", String.valueOf(credit.getTotal()));
      itmNode.putField("cs", String.valueOf(credit.getRatio()));
      itmNode.putField("seq", String.valueOf(credit.getCount()));
      node.addChild(itmNode);
    }
    root.addChild(node);
    
    node = new Message2("ofwl");
    node.putField("eab", cg.getSyncer().getAccount().getOfferWall().isEnabled() ? "1" : "0");
    root.addChild(node);
    
    node = new Message2("excgrt");
    node.putField("rt", String.valueOf(cg.getSyncer().getAccount().getExchangeRate().getRate()));
    root.addChild(node);
    
    node = new Message2("encrds");
    node.putField("eab", cg.getSyncer().getAccount().getEarnCredits().isEnabled() ? "1" : "0");
    node.putField("nwrgstucrds", String.valueOf(cg.getSyncer().getAccount().getEarnCredits().getNewRegisterUserCredits()));
    node.putField("avlbolucrdspm", String.valueOf(cg.getSyncer().getAccount().getEarnCredits().getOnlineCreditsPerMinute()));
    root.addChild(node);
    
    node = new Message2("usrllst");
    for (UserLevel userInfo : cg.getSyncer().getAccount().getUserLevels().getEntries()) {
      Message2 itmNode = new Message2("itm");
      itmNode.putField("l", String.valueOf(userInfo.getLevel()));
      itmNode.putField("n", userInfo.getTitle());
      itmNode.putField("i", userInfo.getDescription());
      itmNode.putField("c", userInfo.getAddress());
      itmNode.putField("b", userInfo.isEnabled() ? "1" : "0");
      itmNode.putField("crds", String.valueOf(userInfo.getLastUpdateTime()));
      node.addChild(itmNode);
    }
    root.addChild(node);
    
    node = new Message2("mstllst");
    // Master levels use exactly the same "itm" field layout as user levels above.
    for (UserLevel userInfo : cg.getSyncer().getAccount().getMasterLevels().getEntries()) {
      Message2 itmNode = new Message2("itm");
      itmNode.putField("l", String.valueOf(userInfo.getLevel()));
      itmNode.putField("n", userInfo.getTitle());
      itmNode.putField("i", userInfo.getDescription());
      itmNode.putField("c", userInfo.getAddress());
      itmNode.putField("b", userInfo.isEnabled() ? "1" : "0");
      itmNode.putField("crds", String.valueOf(userInfo.getLastUpdateTime()));
      node.addChild(itmNode);
    }
    root.addChild(node);
    
    node = new Message2("pmturl");
    node.putField("url", cg.getSyncer().getAccount().getPaymentUrl().getValue());
    root.addChild(node);
    
    return root;
  }
  
  static
  {
    instance = new ReportSender();
  }
}
