/*
 * Imports a chat group's settings, client configuration, rooms and members from a folder on the
 * server's file system. It acts for a logged-in user whose group permission enables system
 * management. The reply is a clone of the request with field "r" set to 0 on success, 1 when an
 * exception is caught and 2 when the folder layout is invalid. On success the fields "tc" and "ic"
 * carry comma-separated totals and import counts. The single instance is reached through
 * getInstance.
 */
package unnamed;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImportDataHandler extends AbstractRequestHandler
{
	private static Logger log3 = Logger.getLogger(ImportDataHandler.class);

	private static final ImportDataHandler INSTANCE = new ImportDataHandler();

	public static ImportDataHandler getInstance()
	{
		return INSTANCE;
	}

	// constructor is hidden
	private ImportDataHandler()
	{
		// do nothing
	}

	@Override
	public final void handle(Connection2 session, Object data)
	{
		Message2 message = (Message2) data;

		// resolve the client session

		ClientSession client_session = resolveUser(session, data);

		// When no client session resolves, handling ends without any reply.
		if (client_session == null)
		{
			return;
		}

		// check if user is logged in

		if (!client_session.isLoggedIn())
		{
			// A sender who is not logged in gets MessageTypes.sendMessage with null, and nothing
			// is imported.
			MessageTypes.sendMessage(session, null);

			return;
		}

		// check permission

		if (!client_session.getServer().getStatsCollector().getGroup(
				client_session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemManagement())
		{
			// Without the permission only a log entry is written, and the client receives no
			// reply.
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(log3), "Import file data, no permission - "
							+ client_session.getContext().getUserName(), 0));

			return;
		}

		// result stays 0 unless validation fails (2) or an exception is caught (1).
		int result = 0;

		// clone the message

		Message2 clone = message.clone();

		ChatGroup group = client_session.getServer();

		try
		{
			// get the source directory path and align it with the file separator

			String source_file_path = message.getField("srfp").getType();

			String FILE_SEPARATOR = SystemInfo.FILE_SEPARATOR;

			// process the source folder path

			source_file_path = source_file_path.trim();

			// Separators are changed to the platform's own and a trailing one is added. When the
			// separator is "\", every "/" becomes a backslash; otherwise every backslash becomes
			// "/". For example, "C:/data" becomes "C:\data\". An empty path stays empty and fails
			// validation below.
			if (source_file_path.length() > 0)
			{
				if (FILE_SEPARATOR.equals("\\"))
				{
					source_file_path = source_file_path.replaceAll("/", "\\\\");
				}
				else
				{
					source_file_path = source_file_path.replaceAll("\\\\", "/");
				}

				if (!source_file_path.endsWith(FILE_SEPARATOR))
				{
					source_file_path += FILE_SEPARATOR;
				}
			}

			// check if the source folder is valid

			String data_path = source_file_path;

			String xml_path = source_file_path;

			boolean is_valid = false;

			File file = new File(data_path);

			// The folder must be non-empty, must exist and must be readable before its contents
			// are checked.
			is_valid = source_file_path.length() > 0 && file.exists() && file.canRead();

			// check if the data folders and configuration files exist

			if (is_valid)
			{
				String rooms_dir = data_path + FILE_SEPARATOR + com.alsara.jchat.ServerBootstrap2.dataPath + FILE_SEPARATOR
						+ group.getGroupName() + FILE_SEPARATOR + "rooms";

				String members_dir = data_path + FILE_SEPARATOR + com.alsara.jchat.ServerBootstrap2.dataPath + FILE_SEPARATOR
						+ group.getGroupName() + FILE_SEPARATOR + "members";

				String server_xml = xml_path + FILE_SEPARATOR + com.alsara.jchat.ServerBootstrap2.configGroupsPath
						+ FILE_SEPARATOR + group.getGroupName() + FILE_SEPARATOR + "server.xml";

				String client_xml = xml_path + FILE_SEPARATOR + com.alsara.jchat.ServerBootstrap2.configGroupsPath
						+ FILE_SEPARATOR + group.getGroupName() + FILE_SEPARATOR + "client.xml";

				File file_rooms_dir = new File(rooms_dir);

				File file_members_dir = new File(members_dir);

				File file_server_xml = new File(server_xml);

				File file_client_xml = new File(client_xml);

				// The rooms and members paths must be readable directories, and server.xml and
				// client.xml must be readable files. Any one failing makes is_valid false.
				is_valid &= file_rooms_dir.exists() && file_rooms_dir.canRead() && file_rooms_dir.isDirectory();

				is_valid &= file_members_dir.exists() && file_members_dir.canRead() && file_members_dir.isDirectory();

				is_valid &= file_server_xml.exists() && file_server_xml.canRead() && file_server_xml.isFile();

				is_valid &= file_client_xml.exists() && file_client_xml.canRead() && file_client_xml.isFile();
			}

			// initialize import data

			int room_count = 0;

			int member_count = 0;

			int other_count = 0;

			int server_xml_count = 0;

			int room_record_count = 0;

			int member_record_count = 0;

			if (!is_valid)
			{
				// An invalid layout sends result 2 with no counts, and nothing is loaded or
				// written.
				result = 2;
			}
			else
			{
				// ConfigManager reads from the given folder. The values of the loadRooms map and
				// the loadUserAccounts records give the arrays whose lengths become the room and
				// member totals.
				ConfigManager manager = new ConfigManager();

				manager.setRoom(group);

				manager.setRootPath(data_path);

				Map map_room = manager.loadRooms();

				ChatRoom[] rooms = (ChatRoom[]) map_room.values().toArray(new ChatRoom[0]);

				UserRecord[] users = (UserRecord[]) manager.loadUserAccounts().toArray(new UserRecord[0]);

				room_record_count = rooms.length;

				member_record_count = users.length;

				// import for database setting

				ServerConfigLoader dbSettings = new ServerConfigLoader(manager);

				Message2 settings_message = dbSettings.loadConfig(true);

				if (settings_message != null)
				{
					Message2 external = settings_message.getChild("integrated-other-database");

					String type = external.getType();

					// Any integrated-other-database type other than None or URL, compared ignoring
					// case, is reset to None before the settings are saved. A successful save
					// counts one import in other_count.
					if (!type.equalsIgnoreCase("None") && !type.equalsIgnoreCase("URL"))
					{
						external.setType("None");
					}

					if (group.getRoomDirectory().saveConfig(settings_message))
					{
						other_count++;
					}
				}

				// import for client setting

				server_xml_count = importClientConfiguration(group, manager);

				// import rooms

				room_count = importRooms(group, rooms);

				// import members

				member_count = importMembers(group, users);

				// set output message

				StringBuffer total_count = new StringBuffer();

				// tc lists totals in the order settings, client configuration, rooms, members,
				// with the first two fixed at 1. ic lists the matching import counts. For example,
				// "1,1,3,5" against "1,0,3,4" means the client configuration was not imported and
				// one member was not stored.
				total_count.append(1).append(",");

				total_count.append(1).append(",");

				total_count.append(room_record_count).append(",");

				total_count.append(member_record_count);

				StringBuffer import_count = new StringBuffer();

				import_count.append(other_count).append(",");

				import_count.append(server_xml_count).append(",");

				import_count.append(room_count).append(",");

				import_count.append(member_count);

				clone.putField("tc", total_count.toString());

				clone.putField("ic", import_count.toString());
			}
		}
		catch (Exception e)
		{
			// An exception anywhere in the try block sets result 1, and the reply is still sent.
			result = 1;
		}

		clone.putField("r", String.valueOf(result));

		client_session.sendMessage(clone);
	}

	/**
	 * import the specified client configuration file.
	 * 
	 * @param group chat group object
	 * 
	 * @param manager configuration manager
	 *  
	 * @return number of messages imported
	 */
	private static int importClientConfiguration(ChatGroup group, RoomHandlerBase manager)
	{
		// count ends as 1 only when hasPermission returns true for the loaded configuration. Any
		// exception is logged and leaves 0, so a failure here never reaches the caller's catch.
		int count = 0;

		try
		{
			ChatConfig config = new ChatConfig(manager);

			Message2 config_message = config.getConfig(true);

			if (config_message != null)
			{
				Message2 loaded_config = config.toOriginal(config_message);

				Message2 skin_message = loaded_config.getChild("skin");

				String skin = skin_message.getField("value").getType();

				// The skins "xmas" and "classic", compared ignoring case, are replaced by
				// "default" before the configuration is checked.
				if (skin.equalsIgnoreCase("xmas") || skin.equalsIgnoreCase("classic"))
				{
					skin_message.putField("value", "default");
				}

				if (group.getUserHandler().hasPermission(loaded_config))
				{
					count++;
				}
			}
		}
		catch (Exception e)
		{
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(log3), "import client configuration data error: " + e, 2));
		}

		return count;
	}

	/**
	 * import the specified rooms.
	 * 
	 * @param group chat group object
	 * 
	 * @param rooms rooms to import
	 *  
	 * @return number of rooms imported
	 */
	private static int importRooms(ChatGroup group, ChatRoom[] rooms)
	{
		int count = 0;

		for (int i = 0; i < rooms.length; i++)
		{
			ChatRoom room = rooms[i];

			// A room counts when addRoom succeeds or, failing that, updateRoom does. If both fail,
			// the owner is cleared and addRoom is tried once more, and the room counts only if
			// that attempt succeeds.
			if (!group.getStorage().addRoom(room) && !group.getStorage().updateRoom(room))
			{
				room.setOwner(null);

				if (group.getStorage().addRoom(room))
				{
					count++;
				}
			}
			else
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * import the specified members.
	 * 
	 * @param group chat group object
	 * 
	 * @param users users to import
	 *  
	 * @return number of users imported
	 */
	private static int importMembers(ChatGroup group, UserRecord[] users)
	{
		int count = 0;

		for (int i = 0; i < users.length; i++)
		{
			UserRecord user = users[i];

			// The profile takes its nickname from the record's name and its email from the
			// record's comment.
			UserProfile3 profile = new UserProfile3();

			profile.setNickname(user.getName());

			profile.setEmail(user.getComment());

			// A member counts when createUser succeeds or, failing that, updateUser does;
			// updateUser runs only after createUser fails.
			if (group.getStorage().createUser(user, profile).isFlag()
					|| group.getStorage().updateUser(user, profile).isFlag())
			{
				count++;
			}
		}

		return count;
	}
}
