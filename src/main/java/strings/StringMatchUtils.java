/*
 * Prefix and region matching on String with null checks. The ignoreCase flag picks the
 * case-sensitive or the case-insensitive String method. The overload with a mask takes bits that
 * mark which arguments were left out.
 */
package strings;

import runtime.Checks;

class StringMatchUtils extends ParseUtils {

   public static final boolean regionMatches(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
      Checks.checkNotNull(str, "<this>");
      Checks.checkNotNull(other, "other");
      return !ignoreCase ? str.regionMatches(thisOffset, other, otherOffset, length)
              : str.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
   }

   public static final boolean startsWith(String str, String prefix, boolean ignoreCase) {
      Checks.checkNotNull(str, "<this>");
      Checks.checkNotNull(prefix, "prefix");
      // The case-insensitive path compares the whole prefix at offset 0, so a prefix longer than
      // str gives false.
      return !ignoreCase ? str.startsWith(prefix)
              : regionMatches(str, 0, prefix, 0, prefix.length(), ignoreCase);
   }

   // bit 2 of the mask means ignoreCase was not given and defaults to false
   public static boolean startsWith(String source, String prefix, boolean ignoreCase, int mask, Object obj) {
      if ((mask & 2) != 0) {
         ignoreCase = false;
      }
      return startsWith(source, prefix, ignoreCase);
   }
}
