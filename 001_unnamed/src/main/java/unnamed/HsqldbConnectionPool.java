/*
 * Opens JDBC connections through the Proxool driver alias named by the configured schema, with
 * auto-commit on so each statement commits by itself.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class HsqldbConnectionPool extends ProxoolConnectionPool {
   public HsqldbConnectionPool(ConnectionPoolConfig mysqlConfig) {
      super(mysqlConfig);
   }

   @Override
   public final Connection openConnection() throws SQLException {
      Connection connection;
      (connection = DriverManager.getConnection("proxool." + this.config.getSchema())).setAutoCommit(true);
      return connection;
   }
}
