package unnamed;

/**
 * 基于url的数据库配置
 */

public final class UrlDatabaseMode extends ConnectionPoolConfig {
	
	public UrlDatabaseMode(ConfigSource delegate) {
		super(delegate);
	}

	@Override
	public final void configure(Message2 start) {
		setPoolSettings(start.findChild("connection-pool"));
		setPassword(start.findChild("database-password").getType());
		setUser(start.findChild("database-user").getType());
		String host = start.findChild("database-host").getType();
		String dbName = start.findChild("database-name").getType();
		setDriverClass("com.mysql.jdbc.Driver");
		// nullCatalogMeansCurrent: the table and column checks of the schema script look in this
		// database only, as the older drivers did, not in every database of the server
		setUrl(new StringBuilder("jdbc:mysql://").append(host).append("/").append(dbName).append("?autoReconnect=true&useUnicode=true&characterEncoding=utf-8&nullCatalogMeansCurrent=true").toString());
		applySettings(start);
		// 检查端口是否为数字，结果不使用
		try {
			String[] array = host.split(":");
			if(array.length > 1) {
				Integer.parseInt(array[1]);
			}
		} catch(Exception e) {}
	}

	@Override
	public final Message2 getSettings() {
		return getSource().getMysqlDbConfiguration();
	}

	@Override
	public final boolean checkSettings(Message2 start) {
		return getSource().updateMysqlDbConfiguration(start);
	}

}
