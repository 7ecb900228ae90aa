package UK.co.selvovia.flexinet.core.naming;

import UK.co.selvovia.flexinet.core.Debug;

/**
 *
 * Routines used by various name classes in the library.
 */

public class NameUtil {
    
    /** Fetch one parenthesised portion of a name string.
     *
     * At any time, names can be pathologically structured, but in practice these become simple for names without authentications.
     *
     * The idea is a name consists of a stream of parenthesised fields starting with (a field name string, then containing fields holding
     * hex strings, and sub-fields.  i.e.
     * 
     * ((TA ipv4)(Host 0xabcdef87)(Port 0x19bc)(ObjId 0x885612))
     *
     * This routine runs this stream for one field, a field with a matching string, given an index into that sub-field set.  This allows
     * the code to be very simple since each name class knows what sub and sub-sub fields it contains, as well as how to parse them.
     * I guess that makes it efficient to.
     */
	
    public static String getPartName(String i, int n) throws BadName {
        // set ptr after first parentheis
        int nest_depth = 0;
        // The string must contain a '(' because this scan has no bound. Text before the first '('
        // is ignored.
        int strp = 0;
        while (i.charAt(strp) != '(') strp++;
        if (n > 0) {
            // Skips n top-level groups, counting one each time the depth returns to zero. Groups
            // must sit back to back, since the character after the n-th ')' is taken as the next
            // '('.
            for (; strp < i.length(); strp++) {
                if (i.charAt(strp) == '(') {
                    nest_depth++;
                }
                if (i.charAt(strp) == ')') {
                    nest_depth--;
                    if (nest_depth == 0) {
                        n--;
                        if (n == 0) {
                            strp++;
                            break;
                        }
                    }
                }
            }
        }
        // Reached when there are fewer than n+1 groups.
        if (strp == i.length()) 
            throw new BadName();
        // Example: "((TA ipv4)(Host 0xabcdef87))" with n 0 gives "(TA ipv4)(Host 0xabcdef87)", and
        // that string with n 1 gives "Host 0xabcdef87".
        int start = strp + 1;
        for (; strp < i.length(); strp++) {
            if (i.charAt(strp) == '(') {
                nest_depth++;
            }
            if (i.charAt(strp) == ')') {
                nest_depth--;
                if (nest_depth == 0) {
                    Debug.trace(Name.class, "section='"+i.substring(start, strp)+"'");
                    return i.substring(start, strp);
                }
            }
        }
        // Reached when the group is never closed.
        throw new BadName();
    }

}
