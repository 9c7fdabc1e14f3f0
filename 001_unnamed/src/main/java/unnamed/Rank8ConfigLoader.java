package unnamed;

/**
 * 免费版HostProvisinoer
 */
public final class Rank8ConfigLoader extends HostProvisioner {
    @Override
    protected final String getDefaultDocumentRoot(ChatGroup server) {
        return new StringBuilder(64).append("/home/service/trial/htdocs").append(SystemInfo.FILE_SEPARATOR).append(server.getGroupName()).toString();
    }
}
