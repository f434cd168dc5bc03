/*
 * Null-safe string comparison: two nulls are equal, one null is not.
 */
package cyrirel.recorderscreenapp.utils;

public class StringUtils {

	public static boolean equals(String str1, String str2) {
		if (str1 == str2) {
			return true;
		}

		if (str1 == null || str2 == null) {
			return false;
		}

		return str1.equals(str2);
	}

}
