/*
 * Public entry points that pass each call unchanged to the package's internal helpers, so parsing,
 * prefix checks, search, replace, substring and trim each have a single implementation. Overloads
 * with a trailing int and Object pass both through; the int works as a bit mask of arguments that
 * were left out.
 */
package strings;

public final class StringUtils extends StringUtilsBase {

   /**
    * Returns null instead of throwing when the input is not a base-10 long, including when it is
    * empty or overflows.
    */
   public static Long parseLong(String str) {
      return ParseUtils.parseLong(str);
   }

   /**
    * When bit 2 of n is set, ignoreCase defaults to false whatever value is passed.
    */
   public static boolean startsWith(String str, String prefix, boolean ignoreCase, int n, Object obj) {
      return StringMatchUtils.startsWith(str, prefix, ignoreCase, n, obj);
   }

   public static int indexOf(CharSequence charSequence, char ch, int startIndex, boolean ignoreCase, int n, Object obj) {
      return StringOperations.indexOf(charSequence, ch, startIndex, ignoreCase, n, obj);
   }

   public static String replace(String str, String oldValue, String newValue, int n, Object obj) {
      return StringOperations.replace(str, oldValue, newValue, n, obj);
   }

   public static String substringBefore(String str, char delim, String missingDelimiterValue, int n, Object obj) {
      return StringOperations.substringBefore(str, delim, missingDelimiterValue, n, obj);
   }

   public static String substringAfter(String str, char delimiter, String missingDelimiterValue, int n, Object obj) {
      return StringOperations.substringAfter(str, delimiter, missingDelimiterValue, n, obj);
   }

   public static String substringAfter(String str, String delimiter, String missingDelimiterValue, int n, Object obj) {
      return StringOperations.substringAfter(str, delimiter, missingDelimiterValue, n, obj);
   }

   public static CharSequence trim(CharSequence str) {
      return StringOperations.trim(str);
   }
}
