/*
 * Binds file uploads to a chat group named by the g query parameter. handleQuery decides from the
 * group's file-transfer settings. isAcceptedType applies the group's file filter to the upload
 * outcome. resolveTargetPath builds the path uploadPath/group/key and creates the group directory.
 * The public constructor parses multipart posts; the protected one takes another parser.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class RoomHttpHandler extends FileUploadHandler
{
    public RoomHttpHandler(String uploadPath, int maxSize)
    {
        super(new MultipartUploadParser(), new DomainListFilter(maxSize, null), uploadPath);
    }

    /**
     * For uploads that come in another form than a multipart file post.
     */
    protected RoomHttpHandler(HttpRouter parser, String uploadPath, int maxSize)
    {
        super(parser, new DomainListFilter(maxSize, null), uploadPath);
    }

    @Override
    protected boolean handleQuery(QueryStringDecoder query)
    {
        // Returns true only when the edition check fails, the group exists, transfer is enabled
        // and the upload URL is blank; a valid edition gives false at once.
        boolean isWhiteList = com.alsara.jchat.ServerBootstrap2.getEditionChecker().hasValidState();

        if (!isWhiteList) {
            List names = (List)query.getParameters().get("g");
            // Only the first g value is used, and a missing g gives false.
            String chatName = names == null ? null : ((String)names.get(0)).toString().trim();

            ChatGroup room = chatName == null ? null : ChatGroup.findGroup(chatName);

            if (room != null) {
                FileTransferConfig settings = room.getConfig();
                if (settings.isEnabled()) {
                    String domains = settings.getUploadUrl().trim();
                    return domains.length() == 0;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isAcceptedType(QueryStringDecoder query, Outcome result)
    {
        // Here g is required, so a missing parameter throws rather than returning false; an
        // unknown group rejects the upload.
        String chatName = query.getParameters().get("g").get(0).trim();
        ChatGroup room = ChatGroup.findGroup(chatName);
        boolean isOK = false;
        if (room != null) {
            FileTransferConfig settings = room.getConfig();
            RequestFilter filter = settings.getFileFilter();
            isOK = filter.accept(result);
        }

        return isOK;
    }

    @Override
    protected String resolveTargetPath(QueryStringDecoder query, Outcome result)
    {
        String key = result.getKey();

        String chatName = query.getParameters().get("g").get(0).trim();
        StringBuffer fullPath = new StringBuffer();
        fullPath.append(uploadPath).append(SystemInfo.FILE_SEPARATOR).append(chatName);

        String roomPath = fullPath.toString();
        // Both checks compare canonical paths, so a group name or key that resolves outside its
        // parent directory throws before any directory is created.
        if (!isWithin(uploadPath + SystemInfo.FILE_SEPARATOR, roomPath)) {
            throw new IllegalArgumentException("Invalid upload path");
        }
        String filePath = roomPath + SystemInfo.FILE_SEPARATOR + key;
        if (!isWithin(roomPath + SystemInfo.FILE_SEPARATOR, filePath)) {
            throw new IllegalArgumentException("Invalid upload path");
        }

        ensureDataDirectory(roomPath);
        fullPath.append(SystemInfo.FILE_SEPARATOR).append(key);

        return fullPath.toString();
    }

    /**
     * True when path, once canonical, lies strictly under base. The separator appended to root
     * makes a sibling such as uploads2 fail against uploads. It also makes base itself fail, so an
     * empty group name throws above. Any IOException counts as outside.
     */
    private static boolean isWithin(String base, String path)
    {
        try {
            String root = new File(base).getCanonicalPath();
            if (!root.endsWith(File.separator)) {
                root = root + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }
}
