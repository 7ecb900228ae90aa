package UK.co.selvovia.ispace.util;

/**
 * Helpers for arrays of Strings.
 */
public class StringUtil {

    /**
     * Returns the index in the array where the target string is found.
     * @param target The string for which an index is required
     * @param array The array where the search is to be conducted.
     * @return The index at which the target string is found, or -1 if it is
     * not found.
     */
    public static int indexOfStringInArray(String target, String[] array) {
        int i;
        for(i = 0; i < array.length; i++) {
            // compareTo returning 0 means the strings are equal; the first match wins.
            if(array[i].compareTo(target) == 0) {
                break;
            }
        }
        // Without a match the loop ends with i equal to the length; an empty array always gives
        // -1.
        if(i >= array.length) return -1;
        else                  return i;
    }

    /**
     * Returns a String containing a printout of the contents of
     * the array formatted to fit the debugging.
     * @param array The array to print out in a string
     * @return A string containing the array's contents.
     */
    public static String stringArrayToString(String[] array) {
        // E.g. {"a","b"} gives "[a,b]", an empty array "[]", and null the text "null".
        if(array != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append('[');
            for(int i = 0; i < array.length; i++) {
                buffer.append(array[i]);
                if(i < array.length-1)
                    buffer.append(',');
            }
            buffer.append(']');
            return buffer.toString();
        } else
            return "null";
    }
}
