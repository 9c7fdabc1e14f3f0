/*
 * Stores files uploaded to a room over HTTP, choosing a per-group directory from query parameters
 * and optionally re-encoding images. writeUploadedFile gets its path from resolveTargetPath, which
 * creates the directories and checks that the path stays inside uploadPath. It then writes either
 * the raw body or an image recompressed by ImageEncoder. isAcceptedType defers to the group's
 * reporter filter, and handleQuery decides from the edition checker and the reporter state.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public class UploadHandler extends RoomHttpHandler {

    public UploadHandler(String dir, int maxBytes) {
        super(dir, maxBytes);
    }

    @Override
    protected String resolveTargetPath(QueryStringDecoder qsd, Outcome outcome) {
        // A missing g uses "default"; any value is trimmed and used as a directory name, which
        // requireInside then checks.
        String groupName = "default";
        if (qsd.getParameters().get("g") != null) {
            groupName = qsd.getParameters().get("g").get(0).trim();
        }
        // An absent ulv stays 0 (member), and an unparsable one becomes 1 (guest); only exactly 1
        // selects guest.
        int memberType = 0;
        if (qsd.getParameters().get("ulv") != null) {
            try {
                memberType = Integer.parseInt(qsd.getParameters().get("ulv").get(0));
            } catch (Exception ex) {
                memberType = 1;
            }
        }
        StringBuffer buffer = new StringBuffer();
        String root = uploadPath + SystemInfo.FILE_SEPARATOR;
        buffer.append(uploadPath).append(SystemInfo.FILE_SEPARATOR).append(groupName);
        // Checked before any directory is created, so a group such as ../x is rejected before
        // makeDirectory runs.
        requireInside(root, buffer.toString());
        makeDirectory(buffer.toString());
        buffer.append(SystemInfo.FILE_SEPARATOR).append("upload");
        makeDirectory(buffer.toString());
        buffer.append(SystemInfo.FILE_SEPARATOR).append(memberType == 1 ? "guest" : "member");
        makeDirectory(buffer.toString());
        // Example: g=lobby, ulv=1 and key k give uploadPath/lobby/upload/guest/k; the key is
        // checked again because it could also leave the root.
        buffer.append(SystemInfo.FILE_SEPARATOR).append(outcome.getKey());
        requireInside(root, buffer.toString());
        return buffer.toString();
    }

    /**
     * Canonical paths resolve .. and symbolic links, and appending the separator stops a sibling
     * such as /data/up2 from matching root /data/up.
     */
    private static void requireInside(String base, String path) {
        try {
            String root = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            if (! target.equals(root) && ! target.startsWith(prefix)) {
                throw new IllegalArgumentException("Upload path outside base directory: " + path);
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException("Invalid upload path: " + path);
        }
    }

    @Override
    protected boolean isAcceptedType(QueryStringDecoder qsd, Outcome outcome) {
        boolean rst = false;
        String groupName = qsd.getParameters().get("g").get(0).trim();
        ChatGroup group = ChatGroup.findGroup(groupName);
        // An unknown group means the upload is refused.
        if (group != null) {
            rst = group.getReporter().getFilter().accept(outcome);
        }
        return rst;
    }

    @Override
    protected boolean handleQuery(QueryStringDecoder qsd) {
        boolean rst = false;
        // The group check runs only when the edition checker reports no valid state. In that case,
        // true needs an existing group whose reporter is enabled and has a blank name.
        if (! ServerBootstrap2.getEditionChecker().hasValidState()) {
            String groupName = qsd.getParameters().get("g") == null ? null : ((String)qsd.getParameters().get("g").get(0)).toString().trim();
            ChatGroup group = groupName == null ? null : ChatGroup.findGroup(groupName);
            if ((group != null) && (group.getReporter().isEnabled())) {
                if (group.getReporter().getName().trim().length() == 0) {
                    rst = true;
                }
            }
        }
        return rst;
    }

    @Override
    protected final void writeUploadedFile(HttpRequest request, QueryStringDecoder qsd, Outcome outcome) {
        DataOutputStream dos = null;
        try {
            String path = this.resolveTargetPath(qsd, outcome);
            FileOutputStream fos = new FileOutputStream(path);
            dos = new DataOutputStream(fos);
            // Compression is the default; once cp is given, only "1" keeps it on.
            boolean compress = true;
            if (qsd.getParameters().get("cp") != null) {
                compress = qsd.getParameters().get("cp").get(0).equalsIgnoreCase("1");
            }
            if (! compress) {
                // writeBytes keeps only the low byte of each char, the same mapping that
                // ISO-8859-1 uses below.
                dos.writeBytes(outcome.getValue().toString());
            } else {
                try {
                    // ISO-8859-1 maps chars 0-255 one-to-one to bytes, recovering the raw upload
                    // from its string form.
                    ByteArrayInputStream bais = new ByteArrayInputStream(outcome.getValue().toString().getBytes("ISO-8859-1"));
                    // ImageIO.read returns null for formats it cannot read, so when w or h is
                    // absent the size call throws and the raw fallback is used.
                    BufferedImage image = ImageIO.read(bais);
                    int width = 0, height = 0;
                    float quality = 0f;
                    if (qsd.getParameters().get("w") != null) {
                        width = Integer.parseInt(qsd.getParameters().get("w").get(0));
                    } else {
                        width = image.getWidth();
                    }
                    if (qsd.getParameters().get("h") != null) {
                        height = Integer.parseInt(qsd.getParameters().get("h").get(0));
                    } else {
                        height = image.getHeight();
                    }
                    // q stays 0 when absent, while a missing w or h takes the image's own size.
                    if (qsd.getParameters().get("q") != null) {
                        quality = Float.parseFloat(qsd.getParameters().get("q").get(0));
                    }
                    dos.write(ImageEncoder.compress(width, height, quality, image).array());
                } catch (Exception ex) {
                    // fall back to writing the raw upload
                    dos = new DataOutputStream(fos);
                    dos.writeBytes(outcome.getValue().toString());
                }
            }
            dos.flush();
        } catch (Exception ex) {
            // Any failure, checked or not, is rethrown unchanged after the finally block closes
            // the stream.
            throw sneakyThrow(ex);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original exception leaves as is; the caller's throw only tells the compiler that control
        // ends there.
        throw (T) thrown;
    }

}
