/*
 * Parses a string into a Long in a given radix. It returns null instead of throwing for empty
 * input, a lone or unknown sign, a bad digit, or overflow. Digits build up as a negative number,
 * and two bounds are checked before each multiply and each subtract so the value never wraps.
 */
package strings;

import runtime.Checks;

class ParseUtils extends ParseUtilsBase {

   public static final Long parseLong(String str, int radix) {
      Checks.checkNotNull(str, "<this>");
      CharUtils.checkRadix(radix);
      int length = str.length();
      if (length == 0) {
         return null;
      } else {
         boolean isNegative = false;
         char firstChar = str.charAt(0);
         int start;
         long minValue;
         int index;
         // A first character below the compared bound is taken as a sign, and digits must follow
         // it.
         if (Checks.compare(firstChar, 48) < 0) {
            if (length == 1) {
               return null;
            }

            start = 1;
            if (firstChar == '-') {
               isNegative = true;
               minValue = Long.MIN_VALUE;
            } else {
               if (firstChar != '+') {
                  return null;
               }

               // A positive result is at most Long.MAX_VALUE, so its negative bound is one above
               // Long.MIN_VALUE.
               minValue = -9223372036854775807L;
            }
         } else {
            start = 0;
            minValue = -9223372036854775807L;
         }

         // limit for the largest radix, narrowed to the actual radix once exceeded
         long limit = -256204778801521550L;
         // digits are accumulated as a negative value so that Long.MIN_VALUE fits
         long result = 0L;

         for(index = start; index < length; ++index) {
            int digit = CharUtils.digitOf(str.charAt(index), radix);
            if (digit < 0) {
               return null;
            }

            // The limit is narrowed to minValue / radix only the first time result passes it.
            // Passing it again means the next multiply would overflow.
            if (result < limit) {
               if (limit != -256204778801521550L) {
                  return null;
               }

               limit = minValue / (long)radix;
               if (result < limit) {
                  return null;
               }
            }

            result = result * (long)radix;
            // After the multiply, subtracting the digit must leave the result at or above
            // minValue.
            long limitBeforeSub = minValue + (long)digit;
            if (result < limitBeforeSub) {
               return null;
            }

            result -= (long)digit;
         }

         // Example: "-12" in radix 10 builds -1, then -12, and returns it unchanged, while "12"
         // builds the same -12 and returns 12.
         return isNegative ? result : -result;
      }
   }

   public static Long parseLong(String str) {
      Checks.checkNotNull(str, "<this>");
      return parseLong(str, 10);
   }
}
