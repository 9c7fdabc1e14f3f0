/*
 * Replaces a group's filter-word list on a client request. It needs the basic-settings permission;
 * without it the attempt is logged and no reply is sent. Under the group lock, the FilterWords
 * child of the group settings is swapped and the config is saved. Only a successful save updates
 * the name filter's replacement text, enabled flag, words and patterns. A failed save restores the
 * old child and gives result 1. The sender gets the result, a success is broadcast to the groups,
 * and a system message records the outcome.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SetFilterWordsHandler extends AbstractRequestHandler
{
	private static final Logger logger = Logger.getLogger(SetFilterWordsHandler.class); 
	/**
	 * Indexed by resultCode, which is only ever 0 or 1.
	 */
	private static String[] messageKeys = { "SET_FILTER_WORDS_SUCCESS", "SET_FILTER_WORDS_ERROR" };
	
	private static final SetFilterWordsHandler INSTANCE = new SetFilterWordsHandler();
	public static SetFilterWordsHandler getInstance()
	{
		return INSTANCE;
	}
	
	private SetFilterWordsHandler()
	{
	}
	
	@Override
	public final void handle(Connection2 conn, java.lang.Object o)
	{
		Message2 request = (Message2)o;
		ClientSession session;
		if((session = resolveUser(conn, o)) == null) return;
		
		if(!session.isLoggedIn())
		{
			MessageTypes.sendMessage(conn, null);
			return;
		}
		
		ChatGroup group = session.getServer();
		int resultCode = 0;
		String userName = session.getContext().getName();
		if(session.getServer().getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableBasicSettings())
		{
			String replace = request.getField("replace").getType();
			// The user-name filter flag keeps its current value unless "eabfltun" is sent; only
			// "1", in any case, enables it.
			boolean enableFilterUserName = group.getNameFilters().isEnabled();
			if(request.getField("eabfltun") != null)
				enableFilterUserName = request.getField("eabfltun").getType().equalsIgnoreCase("1");
			
			// The remove, add and save of the settings happen together under the group lock, as
			// seen by other holders of that lock.
			synchronized(group.getLock())
			{
				// The old child is cloned before removal so it can be put back if saving fails.
				Message2 oldFilterWords = group.getRoomDirectory().getSettings(true).findChild("FilterWords").clone();
				group.getRoomDirectory().getSettings(true).removeChildByName("FilterWords");
				Message2 filterWords = new Message2("FilterWords");
				filterWords.putField("replace", replace);
				filterWords.putField("enableFilterUserName", enableFilterUserName ? "On" : "Off");
				// The request's children become the new filter words exactly as sent.
				filterWords.addChildren(request.getChildren());
				group.getRoomDirectory().getSettings(true).addChild(filterWords);
				
				if(group.getRoomDirectory().saveConfig(group.getRoomDirectory().getSettings(true)))
				{
					group.getNameFilters().setPattern(replace);
					group.getNameFilters().setEnabled(enableFilterUserName);
					updateFilterWords(group, filterWords);
				}
				else
				{
					// restore the previous filter words when saving fails
					group.getRoomDirectory().getSettings(true).removeChild(filterWords);
					group.getRoomDirectory().getSettings(true).addChild(oldFilterWords);
					
					resultCode = 1;
				}
			}
		}
		else
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Set filter words, no permission - " + userName, 0));
			return;
		}
		
		Message2 response = request.clone();
		response.putField("result", String.valueOf(resultCode));
		
		session.sendMessage(response);
		
		if(resultCode == 0)
		{
			Message2 slaveRequest = request.clone();
			group.requestSender.broadcastToGroups(slaveRequest, true);
		}
		group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getUserIp() + "] " + "set filter words" + " -- " + messageKeys[resultCode]);
	}
	
	/**
	 * Builds the word list and matching patterns from a FilterWords message. Words that are empty
	 * or longer than 512 characters are dropped. The rest are sorted and then reversed, giving the
	 * opposite of LengthOrderedString's natural order. Each word gets a case-insensitive pattern
	 * in the same order, so both lists line up by index.
	 */
	public final void updateFilterWords(ChatGroup group, Message2 settings)
	{
		ArrayList<LengthOrderedString> filterWords = new ArrayList<LengthOrderedString>();
		ArrayList<Pattern> filterPatterns = new ArrayList<Pattern>();
		
		for(Message2 item : settings.getChildren())
		{
			String word = item.getType();
			if(word.length() > 0 && word.length() <= 512)
				filterWords.add(new LengthOrderedString(word));
		}
		Collections.sort(filterWords);
		Collections.reverse(filterWords);
		
		for(LengthOrderedString word : filterWords)
			filterPatterns.add(toPattern(word.getValue()));
		
		group.getNameFilters().setAllowed(filterWords);
		group.getNameFilters().setDenied(filterPatterns);
	}
	
	/**
	 * The expression is matched literally when it is made only of '*' or only of '.', has two of
	 * either in a row, or has more than ten of either. Otherwise '*' means any run of characters
	 * and '.' means one character. For example, "b*d" becomes a quoted "b", then ".*", then a
	 * quoted "d"; "a**" is quoted whole.
	 */
	private Pattern toPattern(String wildcardExpr) 
    {
        Pattern pattern = null;
        try 
        {
        	if(consistsOf(wildcardExpr, "\\*") || consistsOf(wildcardExpr, "\\.") 
            		|| hasRepeatedChar(wildcardExpr, '*') || hasTooManyChars(wildcardExpr, '*')
            		|| hasRepeatedChar(wildcardExpr, '.') || hasTooManyChars(wildcardExpr, '.'))
            	wildcardExpr = Pattern.quote(wildcardExpr);
            else
            {
            	wildcardExpr = wildcardToRegex(wildcardExpr);
                // A '.' followed by '*' turns into "..*", which this collapses to ".*". So "a.*b"
                // matches "ab" as well as "axyb".
                if(wildcardExpr.indexOf("..*") != -1)
                    wildcardExpr = wildcardExpr.replaceAll("\\.\\.\\*", ".*");
            }
            pattern = Pattern.compile(wildcardExpr, Pattern.CASE_INSENSITIVE);
        } 
        catch(Exception e) 
        {
        	// Falls back to a literal match of the expression as it stands at this point.
        	wildcardExpr = Pattern.quote(wildcardExpr);
        	pattern = Pattern.compile(wildcardExpr, Pattern.CASE_INSENSITIVE);
        }
        return pattern;
    }
	
	/**
	 * Each run of characters other than '*' and '.' is wrapped with Pattern.quote, so a word such
	 * as "a+b" matches its '+' literally.
	 */
	private static String wildcardToRegex(String expr)
	{
		StringBuilder sb = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for(int i = 0; i < expr.length(); i++)
		{
			char c = expr.charAt(i);
			if(c == '*' || c == '.')
			{
				if(literal.length() > 0)
				{
					sb.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				sb.append(c == '*' ? ".*" : ".");
			}
			else
				literal.append(c);
		}
		if(literal.length() > 0)
			sb.append(Pattern.quote(literal.toString()));
		return sb.toString();
	}
	
	/**
	 * oneChar is a regex. The result is true when removing its matches leaves nothing, and an
	 * exception also gives true, which sends the word to a literal match.
	 */
	private static boolean consistsOf(String aString, String oneChar)
    {
        boolean checkIfConsistsOf = false;
        try
        {
            String cleanString = aString.replaceAll(oneChar, "");
            int leng = cleanString.length();
            if(leng == 0)
                checkIfConsistsOf = true;
            else
                checkIfConsistsOf = false;
        }
        catch(Exception e)
        {
            checkIfConsistsOf = true;
        }
        return checkIfConsistsOf;
    }
    
    /**
     * True when ch appears twice in a row: "a**b" gives true, "a*b*" gives false.
     */
    private static boolean hasRepeatedChar(String aString, char ch)
    {
        boolean hasDoubleOne = false;
        try
        {
        	boolean prev = false;
            int l = aString.length();
            for(int i = 0; i < l; i++)
            {
                char c = aString.charAt(i);
                if(c == ch)
                {
                	if(prev)
                		return true;
                	else
                		prev = true;
                }
                else
                	prev = false;
            }
        }
        catch(Exception e)
        {
            hasDoubleOne = true;
        }
        return hasDoubleOne;
    }
    
    /**
     * True once more than ten occurrences are counted, for example eleven dots anywhere in the
     * word.
     */
    private static boolean hasTooManyChars(String aString, char ch)
    {
        boolean hasTooMany = false;
        try
        {
            int count = 0;
            int l = aString.length();
            for(int i = 0; i < l; i++)
            {
                char c = aString.charAt(i);
                if(c == ch)
                    count++;
                if(count > 10)
                	return true;
            }
        }
        catch(Exception e)
        {
            hasTooMany = true;
        }
        return hasTooMany;
    }
}
