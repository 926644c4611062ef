/*
 * Compares a lower-cased text1 with text2 one character at a time and returns text2 cut just past
 * the first place where they differ.
 */
package dordelin.alldict.com.base.util;

public class PrefixMatcher {
    public static String getCommonPrefix(String text1, String text2) {
        // compare lowercase
        text1 = text1.toLowerCase();
        if(text1.equals(text2))
            return text1;

        char[] chars1 = text1.toCharArray();
        char[] chars2 = text2.toCharArray();

        String prefix = "";
        // Examples: "Cat" vs "cap" matches c and a, differs at t and p, and gives "cap"; "ca" vs
        // "cab" runs out of text1 at index 2 and gives "cab"; "cats" vs "cat" matches throughout
        // and gives only "c".
        for (int i = 0; i < chars2.length; i++) {
            if (i < chars1.length) {
                prefix += Character.toString(chars1[i]);
                // stop at the first differing character, including it in the result
                if (!prefix.equals(text2.substring(0, i + 1))) {
                    return text2.substring(0, i + 1);
                }
            } else {
                return text2.substring(0, i + 1);
            }
        }

        return text2.substring(0, 1);
    }
}
