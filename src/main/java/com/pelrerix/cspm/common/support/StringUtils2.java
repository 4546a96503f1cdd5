package com.pelrerix.cspm.common.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers: compression, splitting, joining, abbreviation and token extraction.
 */
public final class StringUtils2 {

    private static String separator = ",";

    /**
     * Gzips the input's bytes in the platform default charset; null input gives null. An
     * IOException is swallowed, and whatever was written so far is returned.
     */
    private static byte[] compress(String input) {
        if (input == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream output = null;
        try {
            output = new GZIPOutputStream(baos);
            output.write(input.getBytes());

        } catch (IOException eio) {

        } finally {
            if (output != null) {
                try {
                    // Closing writes the gzip trailer into baos, so toByteArray must run after
                    // this.
                    output.close();
                } catch (IOException e) {
                }
            }
        }

        return baos.toByteArray();
    }

    /**
     * Reverses compress using the platform default charset. Returns null for null input, or when
     * reading fails, for example on bytes that are not gzip data.
     */
    private static String decompress(byte[] input) {
        if (input == null) {
            return null;
        }

        InputStreamReader reader = null;
        StringWriter writer = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(input);
            GZIPInputStream inputStream = new GZIPInputStream(bais);
            reader = new InputStreamReader(inputStream);
            writer = new StringWriter();
            char[] buffer = new char[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, len);
            }
            return writer.toString();
        } catch (IOException e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    /**
     * The separator is a regular expression, because String.split is used. Pieces are not trimmed,
     * so "1,2" gives [1, 2] but "1, 2" throws NumberFormatException. Blank input gives an empty
     * list.
     */
    private static ArrayList splitToIntegers(String data, String separator) {

        if (data == null || data.trim().length() <= 0) {
            return new ArrayList(0);
        }

        String[] dataArray = data.split(separator);
        ArrayList out = new ArrayList(dataArray.length);

        for (int i = 0; i < dataArray.length; i++) {
            out.add(new Integer(dataArray[i]));
        }
        return out;
    }

    /**
     * The separator is a regular expression. Empty pieces in the middle are kept and trailing ones
     * dropped: "a,,b," with "," gives [a, "", b].
     */
    private static ArrayList splitToList(String data, String separator) {

        if (data == null || data.trim().length() <= 0) {
            return new ArrayList(0);
        }

        String[] dataArray = data.split(separator);
        ArrayList out = new ArrayList(dataArray.length);

        for (int i = 0; i < dataArray.length; i++) {
            out.add(dataArray[i]);
        }
        return out;
    }

    /**
     * Each element is followed by the separator and the last separator is cut off: {"a","b"} with
     * "," builds "a,b," and returns "a,b". Null elements appear as "null".
     */
    private static String join(Object collection[], String separator) {

        StringBuilder sb = new StringBuilder();
        if (collection != null) {
            //Though 'collection' may not technically be a collection
            for (Object element : collection) {
                sb.append(element).append(separator);
            }
        }
        // Returning here keeps the substring below from getting a negative end index when nothing
        // was appended.
        if (0 == sb.length()) {
            return "";
        }
        // Trim off last separator
        return sb.substring(0, (sb.length() - separator.length()));
    }

    private static String join(int collection[], String separator) {

        StringBuilder sb = new StringBuilder();
        if (collection != null) {
            //Though 'collection' may not technically be a collection
            for (int element : collection) {
                sb.append(element).append(separator);
            }
        }
        if (0 == sb.length()) {
            return "";
        }
        // Trim off last separator
        return sb.substring(0, (sb.length() - separator.length()));
    }

    /**
     * Inside this class a List argument resolves to the List overload instead; both produce the
     * same text.
     */
    public static String join(Collection collection, String separator) {

        StringBuilder sb = new StringBuilder();
        if (collection != null) {
            for (Object element : collection) {
                sb.append(element).append(separator);
            }
        }
        if (0 == sb.length()) {
            return "";
        }
        // Trim off last separator
        return sb.substring(0, (sb.length() - separator.length()));
    }

    /**
     * Writes the separator only between elements, so no trailing separator needs removing.
     * Elements are fetched with get(i), so the cost depends on the list's get.
     */
    private static String join(List collection, String separator) {

        StringBuilder sb = new StringBuilder();
        int l;

        if (collection != null && (l = collection.size()) > 0) {
            Object o = collection.get(0);
            sb.append(o);
            for (int i = 1; i < l; i++) {
                sb.append(separator);
                o = collection.get(i);
                sb.append(o);
            }
        }
        return sb.toString();

    }

    private static String join(String[] collection, String separator) {

        StringBuilder sb = new StringBuilder();
        int l;

        if (collection != null && (l = collection.length) > 0) {
            Object o = collection[0];
            sb.append(o);
            for (int i = 1; i < l; i++) {
                sb.append(separator);
                o = collection[i];
                sb.append(o);
            }
        }
        return sb.toString();

    }

    /**
     * Elements must be mutually Comparable. Duplicates are those whose compareTo returns 0, and
     * the result is in natural order.
     */
    private static ArrayList sortedUnique(ArrayList list) {

        if (list == null) {
            return null;
        }

        return (new ArrayList(new TreeSet(list)));

    }

    /**
     * Abbreviates a String using ellipses. The string is split on the delimiter characters; the first token is kept
     * (unless it is itself longer than maxWidth), following tokens are dropped until enough length is removed, and
     * "..." takes their place before the remaining tokens.
     *
     * @param str the String to be abbreviated, may be null
     * @param maxWidth the desired length
     * @param middle the delimiter characters
     * @return the abbreviated string, or str unchanged when it is null, empty, not longer than maxWidth or the other
     * arguments are null, empty or not positive
     */
    private static String abbreviate(String str, int maxWidth, String middle) {

        // Worked example: "a/bb/cc/dd/ee" (13 chars), maxWidth 10, middle "/" gives "a/.../ee/".
        // Each kept token gets middle appended, so the result can end with middle even when str
        // does not.
        if (str == null || middle == null || maxWidth <= 0 || str.length() == 0 || middle.length() == 0) {
            return str;
        }

        String result = str;
        int len = str.length();

        if (len > maxWidth) {

            StringTokenizer st = new StringTokenizer(str, middle);
            if (st.hasMoreTokens()) {

                int startIndex = 0;
                String front = "";
                String temp = "";

                // Get relative piece
                temp = st.nextToken() + middle;

                // A first token longer than maxWidth is dropped, and its length counts toward the
                // characters removed.
                if (temp.length() > maxWidth) {
                    front = "";
                    startIndex = temp.length();
                } else {
                    front = temp;
                }

                // Characters to remove: the excess over maxWidth plus room for "..." and two
                // copies of middle. In the example, 13 + 2 + 3 - 10 = 8, so "bb/", "cc/" and "dd/"
                // (9 chars) are dropped.
                int cutIndex = len + (middle.length() * 2) + 3 - maxWidth;
                int cutLen = 0;
                // keep going until find the desired length
                while (startIndex < cutIndex && st.hasMoreTokens()) {

                    temp = st.nextToken() + middle;
                    cutLen = temp.length();
                    startIndex += cutLen;

                }

                // A leading delimiter in str is kept in front of the first token.
                if (str.indexOf(middle) == 0) {
                    front = middle + front;
                }
                front += "..." + middle;
                while (st.hasMoreTokens()) {

                    temp = st.nextToken() + middle;
                    front += temp;
                }

                result = front;

                if (front.length() == 0) {
                    // Fall back to the tail of the string
                    int pos = str.length() - maxWidth - 3;
                    if (pos < 0) {
                        pos = 0;
                    }
                    result = "..." + str.substring(pos);
                }

            }

        }

        return result;
    }

    /**
     * Splits data on '@' into literal parts (added to tokens) and the trimmed names enclosed by pairs of '@'
     * (added to tokenValues).
     */
    private static void extractTokens(String data, ArrayList tokens, ArrayList tokenValues) {

        if (data.indexOf('@') == -1) {
            // No vars here
            tokens.add(data);
            return;
        }

        if (data.indexOf("@@") != -1) {
            System.out.println("Double @@ chars detected, please separate them with space etc characters.");
            tokens.add(data);
            return;
        }

        int count = 0;
        char[] dataArray = data.toCharArray();

        for (char c : dataArray) {
            if (c == '@') {
                count++;
            }
        }
        if (count % 2 != 0) {
            tokens.add(data);
            System.out.println("StringUtils.extractStringValue Uneven number of token @.");
            return;
        }
        String value;
        int loop = 0;

        StringTokenizer st = new StringTokenizer(data, "@");
        while (st.hasMoreTokens() && (value = st.nextToken()) != null) {
            if (loop == 0 && data.indexOf('@') == 0) {
                tokens.add("");
                tokenValues.add(value.trim());
            } else {
                tokens.add(value);
                if (st.hasMoreTokens() && (value = st.nextToken()) != null) {
                    tokenValues.add(value.trim());
                } else {
                    return;
                }
            }
            loop++;
        }
    }

    /**
     * Treats null and "" as equal, so (null, "") is true and ("a", null) is false. The comparison
     * is case sensitive.
     */
    private static boolean equalsNullSafe(String s1, String s2) {
        if (s1 != null && !s1.equals("")) {
            return s1.equals(s2);
        } else if (s2 != null && !s2.equals("")) {
            return false;
        } else {
            /*---- both null or empty ----*/
            return true;
        }
    }

    /**
     *
     * Replace all occurrences of the literal oldPattern with replacement.
     *
     * @param input
     * @param oldPattern
     * @param replacement
     * @return the input with every occurrence replaced
     */
    private static String replaceAllLiteral(String input, String oldPattern, String replacement) {
        // An empty pattern matches at startIdx without moving it forward, so the loop below would
        // never end.
        if (oldPattern.equals("")) {
            throw new IllegalArgumentException("Old pattern must have content.");
        }

        StringBuilder result = new StringBuilder();
        int startIdx = 0;
        int idxOld = 0;
        while ((idxOld = input.indexOf(oldPattern, startIdx)) >= 0) {
            // grab a part of the input string
            result.append(input.substring(startIdx, idxOld));
            // add the replacement string
            result.append(replacement);
            // reset the startIdx to just after the current match, to see
            // if there are any further matches
            startIdx = idxOld + oldPattern.length();
        }
        // the final chunk will go to the end of the input
        result.append(input.substring(startIdx));
        return result.toString();
    }

    /**
     *
     * @param input
     * @param oldPattern
     * @return the number of occurrences of oldPattern in input
     */
    private static int countOccurrences(String input, String oldPattern) {
        // Counts matches that do not overlap: "aaaa" with "aa" gives 2.
        int startIdx = 0;
        int idxOld = 0;
        int count = 0;
        while ((idxOld = input.indexOf(oldPattern, startIdx)) >= 0) {
            // reset the startIdx to just after the current match, to see
            // if there are any further matches
            startIdx = idxOld + oldPattern.length();
            count++;

        }
        return count;
    }

    /**
     *
     * Tell if a value is within a list of candidates.
     *
     * @param data
     * @param item
     * @param caseSensitive whether the comparison is case sensitive
     * @return true if item is equal to one of the values in data
     */
    private static boolean containsValue(String[] data, String item, boolean caseSensitive) {
        // item must not be null; null entries in data are never matched.
        for (String element : data) {
            if (caseSensitive) {
                if (item.equals(element)) {
                    return true;
                }
            } else {
                if (item.equalsIgnoreCase(element)) {
                    return true;
                }
            }
        }

        return false;
    }   // end containsValue

    /**
     * Trims the String using <code>{@link String#trim()}</code>.
     *
     * @param str the String to be trimmed, may be null
     * @return the trimmed String, <code>null</code> for null input
     */
    private static String trim(String str) {

        if (str == null) {
            return null;
        }
        return str.trim();

    }

    /**
     * Checks whether the value is white space, empty (""), or null.
     *
     * <pre>
     * StringUtils.isBlank( null ) = true StringUtils.isBlank( "" ) = true StringUtils.isBlank( "  " ) = true StringUtils.isBlank( "abc" ) = false StringUtils.isBlank( "abc
     * def" ) = false
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is null, or white space or empty ("")
     */
    private static boolean isBlank(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }// isBlank

    /**
     * Replace &lt;BR&gt; (any case) and escaped &amp;lt;br&amp;gt; with the line separator of the OS
     *
     * @param str
     * @return
     */
    private static String brToNewlines(String str) {
        // A null or blank input is returned unchanged.
        if (StringUtils2.isBlank(str)) {
            return str;
        }

        return str.replaceAll("(?i)<BR>|&lt;br&gt;", System.getProperty("line.separator"));
    }

    /**
     * Replace common new line characters and escaped &amp;lt;br&amp;gt; with <BR>
     */
    private static String newlinesToBr(String str) {
        if (StringUtils2.isBlank(str)) {
            return str;
        }

        // "\r\n" is listed before "\r" and "\n", so a CRLF pair becomes one <BR>, not two.
        return str.replaceAll("(\r\n|\r|\n|&lt;br&gt;)", "<BR>");
    }
}
