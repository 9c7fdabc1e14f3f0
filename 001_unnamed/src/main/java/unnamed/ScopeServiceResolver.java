/*
 * Resolves a service only when the scope context maps the name to a WhiteboardApplication. Its
 * name is set from any text after the first dot. Other types, misses and exceptions all give null.
 */
package unnamed;

import org.red5.server.api.IScope;
import org.red5.server.service.IServiceResolver;

public final class ScopeServiceResolver implements IServiceResolver
{
    public final Object resolveService(IScope scope, String className)
    {
        try
        {
            String invoke = "";
            int i;
            // "service.name": the part after the first dot is passed to the service
            if((i = className.indexOf('.')) != -1)
            {
                // For "board.draw", invoke becomes "draw" and the lookup uses "board". Without a
                // dot, invoke stays empty.
                invoke = className.substring(i + 1);
                className = className.substring(0,i);
            }

            Object instance = scope.getContext().lookupService(className);
            if(!(instance instanceof WhiteboardApplication))
                instance = null;
            else
                ((WhiteboardApplication)instance).setName(invoke);

            if(instance != null)
                return instance;
        } catch (Exception e){}
        return null;
    }
}
