package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class VideoScreenshotUploadHandler extends RoomHttpHandler
{

    public VideoScreenshotUploadHandler(String s, int i)
    {
        // The client posts the screenshot as the raw request body, named by "fn".
        super(new UploadRequestParser(), s, i);
    }

    @Override
    protected final boolean isAcceptedType(QueryStringDecoder queryWrapper, Outcome httpinfo)
    {
        // A missing "g" parameter means group "default", and only its first value is used,
        // trimmed. An unknown group denies access.
        String s = "default";
        boolean flag = false;
        if(queryWrapper.getParameters().get("g") != null)
            s = ((List)queryWrapper.getParameters().get("g")).get(0).toString().trim();
        ChatGroup chatgroup = ChatGroup.findGroup(s);
        if(chatgroup != null)
            flag = chatgroup.getRateTracker().getFilter().accept(httpinfo);
        return flag;
    }

    @Override
    protected final boolean handleQuery(QueryStringDecoder queryWrapper)
    {
        boolean flag = false;
        // Anonymous access is granted only on an unlicensed edition, and only when the group's
        // rate tracker is enabled and its password is blank or whitespace.
        if(!ServerBootstrap2.getEditionChecker().hasValidState())
        {
            String s = "default";
            if(queryWrapper.getParameters().get("g") != null)
                s = ((List)queryWrapper.getParameters().get("g")).get(0).toString().trim();
            ChatGroup chatgroup = ChatGroup.findGroup(s);
            if(chatgroup != null && chatgroup.getRateTracker().isEnabled() && chatgroup.getRateTracker().getPassword().trim().length() == 0)
                flag = true;
        }
        return flag;
    }
}
