package com.samsung.radio.fragment.mystation;

import com.samsung.radio.model.Station;
import com.samsung.radio.util.ToastHelper;

import java.util.Comparator;
import java.util.Locale;

/**
 * A MyStationAlphabeticalComparator compare two MyStations object for sorting.
 */
public class MyStationAlphabeticalComparator implements Comparator<Station> {

    /**
     * Type02 stations always sort before all others; within each group names are compared, with
     * other stations prefixed by their number.
     */
    @Override
    public int compare(Station lhs, Station rhs) {
        int compared_value = 0;
        if (lhs.isType02() && !rhs.isType02()) {
            compared_value = -1;
        } else if (!lhs.isType02() && rhs.isType02()) {
            compared_value = 1;
        } else if (lhs.isType02() && rhs.isType02() ) {
            compared_value = compareStationNames(lhs.getStationTitle(), rhs.getStationTitle());
        } else {
            // Prefixing the number lets compareStationNames order these numerically, e.g. "7 Jazz"
            // before "12 Blues".
            String lhsNameWithNumber = lhs.getStationNumber() + " " + lhs.getStationTitle();
            String rhsNameWithNumber = rhs.getStationNumber() + " " + rhs.getStationTitle();

            compared_value = compareStationNames(lhsNameWithNumber, rhsNameWithNumber);
        }
        return compared_value;
    }

    /**
     * Compares two station names. A name whose first word is a number sorts before
     * one whose first word is not. If both first words are numbers they are compared
     * numerically, and on equality the second words are compared. If neither is a
     * number the names are compared ignoring case, with Korean names first when the
     * current language is Korean.
     *
     * @param lhs
     *            the left hand side string to be compared
     * @param rhs
     *            the right hand side string to be compared
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object.
     */
    private int compareStationNames(String lhs, String rhs) {
        //Separate word corresponding to station names
        String[] lhsWords = lhs.split("\\s");
        // Splitting on single whitespace characters means a leading space yields an empty first
        // word, which parses as no number.
        String[] rhsWords = rhs.split("\\s");

        //Get primary number, and second word if any
        Integer lhsPrimary = null, rhsPrimary = null;
        String lhsSuffix ="", rhsSuffix ="";
        // A first word that is not an integer leaves the primary null; this is what marks a name
        // as unnumbered.
        try { lhsPrimary = Integer.parseInt(lhsWords[0]);} catch (NumberFormatException e) {};
        if (lhsWords.length > 1) {
            lhsSuffix = lhsWords[1];
        }
        try { rhsPrimary = Integer.parseInt(rhsWords[0]);} catch (NumberFormatException e) {};
        if (rhsWords.length > 1) {
            rhsSuffix = rhsWords[1];
        }

        //Compare station names
        int compared_value;
        if (null != lhsPrimary && null == rhsPrimary) { //only lhs has number
        	compared_value = -1;
        } else if (null == lhsPrimary && null != rhsPrimary) {
            compared_value = 1;
        } else if (null == lhsPrimary && null == rhsPrimary) { //both do not have number
            if (ToastHelper.getLanguageCode().equals(Locale.KOREAN.getLanguage())) {
                // An empty first word is treated as starting with a space, so in Korean a name
                // starting with whitespace counts as not Korean.
                char korean_first_char1 = lhsWords[0].isEmpty() ? ' ' : lhsWords[0].charAt(0);
                char korean_first_char2 = rhsWords[0].isEmpty() ? ' ' : rhsWords[0].charAt(0);

                if (ToastHelper.isHangul(korean_first_char1) && !ToastHelper.isHangul(korean_first_char2)) {
                    compared_value = -1;
                } else if (!ToastHelper.isHangul(korean_first_char1) && ToastHelper.isHangul(korean_first_char2)) {
                    compared_value = 1;
                } else {
                    // When both or neither start with a Korean character, case-insensitive order
                    // decides.
                    compared_value = lhs.compareToIgnoreCase(rhs);
                }
            } else {
                compared_value = lhs.compareToIgnoreCase(rhs);
            }
        } else {
            // Equal numbers fall back to a case-sensitive comparison of the second word only;
            // later words never break ties.
            if(lhsPrimary.compareTo(rhsPrimary) == 0) {//both have number
                compared_value = compareAlphabeticalSort(lhsSuffix, rhsSuffix);
            } else {
                compared_value = lhsPrimary.compareTo(rhsPrimary);
            }
        }
        return compared_value;
    }

    /**
     * Compare alphabetical sort.
     *
     * @param leftSuffix the left suffix.
     * @param rightSuffix the right suffix.
     * @return an integer representing lessThan, equality or greaterThan.
     */
    private int compareAlphabeticalSort(String leftSuffix, String rightSuffix) {
        // Case-sensitive, so "Rock" sorts before "jazz" here, unlike the title comparison above.
        return leftSuffix.compareTo(rightSuffix);
    }

}
