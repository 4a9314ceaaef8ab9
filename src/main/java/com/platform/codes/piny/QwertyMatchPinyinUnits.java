/*
 * Matches typed letters against a list of pinyin units. Each unit has a start position in
 * fullPinyin and one or more alternative spellings. matchPinyinUnits first looks for the input as
 * a plain substring of fullPinyin, then tries a depth-first match starting from each unit in turn.
 * matchRecursive consumes the front of the digital buffer and appends the matched characters of
 * fullPinyin to strMatchSign, and it undoes both edits on each backtrack. On success strMatchSign
 * holds the characters matched.
 */
package com.platform.codes.piny;

import java.util.List;

public class QwertyMatchPinyinUnits {
    /**
     * Succeeds once digital is empty. A pinyin unit accepts the first letter or the whole spelling
     * of the current alternative, or lets the input end inside that spelling. A non-pinyin unit is
     * matched character for character, and only the first matched unit may begin mid-text.
     */
    private static boolean matchRecursive(List<PinyinUnit> PinyinUnits, int matchUnitIndex, int matchUnitBaseIndex,
                                          String fullPinyin, StringBuffer digital, StringBuffer strMatchSign) {
        if (PinyinUnits == null || fullPinyin == null || digital == null || strMatchSign == null)
            return false;
        String strDigital = digital.toString();
        if (strDigital.length() <= 0) {
            return true;
        }
        if (matchUnitIndex >= PinyinUnits.size())
            return false;
        PinyinUnit p = PinyinUnits.get(matchUnitIndex);
        if (matchUnitBaseIndex >= p.getPinyinBaseUnitIndex().size())
            return false;
        PinyinBaseUnit baseUnit = p.getPinyinBaseUnitIndex().get(matchUnitBaseIndex);
        if (p.isPinyin()) {

            // First-letter case, e.g. units "zhang" at 0 and "san" at 1 with input "zs". 'z' is
            // consumed and fullPinyin's char 0 recorded, then 's' matches "san" and char 1 is
            // recorded, which succeeds.
            if (strDigital.startsWith(String.valueOf(baseUnit.getPinyin().charAt(0)))) {
                digital.delete(0, 1);
                strMatchSign.append(fullPinyin.charAt(p.getStartPosition()));
                if (matchRecursive(PinyinUnits, matchUnitIndex + 1, 0, fullPinyin, digital, strMatchSign)) {
                    return true;
                } else {
                    digital.insert(0, baseUnit.getPinyin().charAt(0));
                    strMatchSign.deleteCharAt(strMatchSign.length() - 1);
                }
            }
            // The remaining input is a prefix of this spelling, e.g. "zha" against "zhang". The
            // match ends here and only the unit's first character is recorded.
            if (baseUnit.getPinyin().startsWith(strDigital)) {
                strMatchSign.append(fullPinyin.charAt(p.getStartPosition()));
                digital.delete(0, digital.length());
                return true;
            }
            // Whole-spelling case, e.g. "zhangs". The first-letter try fails because "hangs" fits
            // nothing in unit 1. Here "zhang" is consumed whole and 's' then matches "san".
            if (strDigital.startsWith(baseUnit.getPinyin())) {
                digital.delete(0, baseUnit.getPinyin().length());
                strMatchSign.append(fullPinyin.charAt(p.getStartPosition()));
                if (matchRecursive(PinyinUnits, matchUnitIndex + 1, 0, fullPinyin, digital, strMatchSign)) {
                    return true;
                } else {
                    digital.insert(0, baseUnit.getPinyin());
                    strMatchSign.deleteCharAt(strMatchSign.length() - 1);
                }
            } else {
                // The next alternative is tried only when the input does not begin with this whole
                // spelling. After a failed whole-spelling recursion the method returns false.
                if (matchRecursive(PinyinUnits, matchUnitIndex, matchUnitBaseIndex + 1, fullPinyin, digital, strMatchSign)) {
                    return true;
                }
            }
        } else {
            // For literal text, the recorded span has the same length as the input consumed and
            // starts at the unit's start position.
            if (baseUnit.getPinyin().startsWith(strDigital)) {
                strMatchSign.append(fullPinyin.substring(p.getStartPosition(), p.getStartPosition() + strDigital.length()));
                digital.delete(0, digital.length());
                return true;
            }
            if (strDigital.startsWith(baseUnit.getPinyin())) {
                digital.delete(0, baseUnit.getPinyin().length());
                strMatchSign.append(fullPinyin.substring(p.getStartPosition(),
                        p.getStartPosition() + baseUnit.getPinyin().length()));
                if (matchRecursive(PinyinUnits, matchUnitIndex + 1, 0, fullPinyin, digital, strMatchSign)) {
                    return true;
                } else {
                    digital.insert(0, baseUnit.getPinyin());
                    // Removes exactly the span appended above, restoring strMatchSign to its state
                    // before this attempt.
                    strMatchSign.delete(strMatchSign.length() - baseUnit.getPinyin().length(), strMatchSign.length());
                }
            } else {
                // An empty strMatchSign means this is the first unit of the match, the only place
                // a match may start inside the text.
                if (strMatchSign.length() <= 0) {
                    // The input lies wholly inside the text, e.g. "bc" in "abc", so the span at
                    // start+1 is recorded.
                    if (baseUnit.getPinyin().contains(strDigital)) {
                        int index = baseUnit.getPinyin().indexOf(strDigital);
                        strMatchSign.append(fullPinyin.substring(p.getStartPosition() + index,
                                index + p.getStartPosition() + strDigital.length()));
                        digital.delete(0, digital.length());
                        return true;
                    } else {
                        int len = baseUnit.getPinyin().length();
                        // Tries each suffix of the text that the input begins with, then continues
                        // into the next unit. i = 0 is the whole text, which cannot match because
                        // the test above failed. Example: text "abc" with input "bcx" consumes
                        // "bc" and matches "x" against the next unit.
                        for (int i = 0; i < len; ++i) {
                            String tempstr = baseUnit.getPinyin().substring(i);
                            if (strDigital.startsWith(tempstr)) {
                                digital.delete(0, tempstr.length());
                                strMatchSign.append(fullPinyin.substring(p.getStartPosition() + i,
                                        p.getStartPosition() + i + tempstr.length()));
                                if (matchRecursive(PinyinUnits, matchUnitIndex + 1, 0, fullPinyin, digital, strMatchSign)) {
                                    return true;
                                } else {
                                    digital.insert(0, baseUnit.getPinyin().substring(i));
                                    strMatchSign.delete(strMatchSign.length() - tempstr.length(), strMatchSign.length());
                                }
                            }
                        }
                        // No suffix led to a full match, so the next alternative spelling of this
                        // unit is tried.
                        if (matchRecursive(PinyinUnits, matchUnitIndex, matchUnitBaseIndex + 1, fullPinyin,
                                digital, strMatchSign)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (matchRecursive(PinyinUnits, matchUnitIndex, matchUnitBaseIndex + 1, fullPinyin, digital,
                            strMatchSign)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }


    public static boolean matchPinyinUnits(List<PinyinUnit> PinyinUnits, String fullpinyin, String strDigital,
                                           StringBuffer strMatchSign) {
        if (PinyinUnits == null || strDigital == null || strMatchSign == null)
            return false;

        StringBuffer matchDigital = new StringBuffer();
        matchDigital.delete(0, matchDigital.length());
        strMatchSign.delete(0, strMatchSign.length());
        String tempDigital = strDigital.toLowerCase();

        // 首次先直接使用输入值查找一次
        int index = fullpinyin.toLowerCase().indexOf(tempDigital);
        if (index >= 0) {
            strMatchSign
                    .append(fullpinyin.substring(index, index + tempDigital.length()));
            return true;
        }

        int iSize = PinyinUnits.size();
        StringBuffer strNumberSign = new StringBuffer();
        // Each unit is tried as the match start, and both buffers are reset before each attempt so
        // none sees leftovers from the last.
        for (int i = 0; i < iSize; ++i) {
            strMatchSign.delete(0, strMatchSign.length());
            strNumberSign.delete(0, strNumberSign.length());
            strNumberSign.append(tempDigital);
            if (matchRecursive(PinyinUnits, i, 0, fullpinyin, strNumberSign, strMatchSign))
                return true;
        }
        return false;
    }
}
