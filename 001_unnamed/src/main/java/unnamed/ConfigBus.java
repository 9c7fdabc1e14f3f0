package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server-level store. The server database configurations come from the configuration files
 * (ConfigStore); servers, groups, friend groups and login sessions from the server database
 * (ChatDao, set once the server pool exists).
 */
public class ConfigBus implements ConfigSource {

    private ConfigStore configStore = new ConfigStore();

    private ChatDao dao;

    public final void setConfigStore(ConfigStore configStore) {
        this.configStore = configStore;
    }

    public final void register(ConfigStore configStore) {
        setConfigStore(configStore);
    }

    public final void setDao(ChatDao dao) {
        this.dao = dao;
    }

    public final ChatDao getDao() {
        return this.dao;
    }

    // Server database configurations (etc/*.xml).

    @Override
    public final Message2 getCommonDbConfiguration() {
        return this.configStore.getCommonDbConfig();
    }

    @Override
    public final Message2 getMysqlDbConfiguration() {
        return this.configStore.getMysqlDbConfig();
    }

    @Override
    public final Message2 getOdbcDbConfiguration() {
        return this.configStore.getOdbcDbConfig();
    }

    @Override
    public final Message2 getOracleDbConfiguration() {
        return this.configStore.getOracleDbConfig();
    }

    @Override
    public final Message2 getHsqldbDbConfiguration() {
        return this.configStore.getHsqldbDbConfig();
    }

    @Override
    public final Message2 getDerbyDbConfiguration() {
        return this.configStore.getDerbyDbConfig();
    }

    @Override
    public final boolean updateCommonDbConfiguration(Message2 config) {
        return this.configStore.updateCommonDbConfig(config);
    }

    @Override
    public final boolean updateMysqlDbConfiguration(Message2 config) {
        return this.configStore.updateMysqlDbConfig(config);
    }

    @Override
    public final boolean updateOtherDbConfiguration(Message2 config) {
        return this.configStore.updateOdbcDbConfig(config);
    }

    @Override
    public final boolean updateOracleDbConfiguration(Message2 config) {
        return this.configStore.updateOracleDbConfig(config);
    }

    @Override
    public final boolean updateHsqldbDbConfiguration(Message2 config) {
        return this.configStore.updateHsqldbDbConfig(config);
    }

    @Override
    public final boolean updateDerbyDbConfiguration(Message2 config) {
        return this.configStore.updateDerbyDbConfig(config);
    }

    // Server database rows.

    /** Inserts the group row; false when it exists already or the insert fails. */
    public final boolean hasGroup(String clientId, String groupName, boolean enabled) {
        return this.dao.addGroup(clientId, groupName, enabled);
    }

    /** Updates the group row. */
    public final boolean addGroup(ChatGroup group, boolean enabled) {
        return this.dao.updateGroup(group, enabled);
    }

    public final ChatGroup getGroup(String groupName) {
        return this.dao.getGroup(groupName);
    }

    public final CopyOnWriteArrayList getChatGroups() {
        return this.dao.getGroupList();
    }

    public final ArrayList getBuddyGroups() {
        return this.dao.getFriendGroups();
    }

    public final ServerSettings findServerSettings(String serverId) {
        return this.dao.getServerInfo(serverId);
    }

    public final boolean insertFileItems(ServerSettings server) {
        return this.dao.addServerInfo(server);
    }

    public final boolean updateFileItems(ServerSettings server) {
        return this.dao.updateServerInfo(server);
    }

    public final boolean clearFileItems() {
        return this.dao.deleteAllServerInfo();
    }

    /** Removes the user login sessions of a server. */
    public final boolean unregister(String serverId) {
        return this.dao.deleteUserLoginSessions(serverId);
    }

    /** Removes the admin chat-mode login sessions of a server. */
    public final boolean clear(String serverId) {
        return this.dao.deleteAdminLoginSessions(serverId);
    }
}
