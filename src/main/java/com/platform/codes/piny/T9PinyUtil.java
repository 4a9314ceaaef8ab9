/*
 * Turns T9 keypad or typed-letter queries into per-position lists of acceptable character codes,
 * and matches such a list against a space-separated pinyin string. getNumberToCharArray builds the
 * lists for keypad digits and getLetterListToCharArray builds them for typed letters.
 * getNumListToCharArray gives the raw code of each input char. getPinyOnLetterIndex takes the
 * pinyin string with one of those lists and the raw codes; an input position matches a letter if
 * the letter is in its list or equals the raw input char.
 */
package com.platform.codes.piny;

import com.platform.codes.libs.Logs;
import com.platform.codes.libs.StringUtil;

import java.util.ArrayList;

public class T9PinyUtil {

    /**
     * Each letter becomes a one-element list holding its upper-case code, giving the same shape as
     * getNumberToCharArray's result. Input that StringUtil.StringEmpty reports empty yields null.
     */
    public static ArrayList<ArrayList<Integer>> getLetterListToCharArray(String searchBuffer) {
        if (StringUtil.StringEmpty(searchBuffer)) {
            return null;
        }
        searchBuffer = searchBuffer.toUpperCase();
        char[] asciiPos = searchBuffer.toCharArray();
        ArrayList<ArrayList<Integer>> numPos = new ArrayList<ArrayList<Integer>>( asciiPos.length);
        ArrayList<Integer> nodeList = null;
        for (int k = 0; k < asciiPos.length; k++) {
            nodeList = new ArrayList<Integer>(1);
            nodeList.add( (int) asciiPos[k]);
            numPos.add(nodeList);
        }
        return numPos;
    }

    public static int[] getNumListToCharArray(String z_searchBuffer) {
        if (StringUtil.StringEmpty(z_searchBuffer))
            return null;

        // Holds the char code of every input position, for use as searchCharList, the
        // exact-character test in getPinyOnLetterIndex.
        int[] pos = new int[z_searchBuffer.length()];
        for (int i = 0; i < z_searchBuffer.length(); i++)
            pos[i] = z_searchBuffer.charAt(i);
        return pos;
    }


    // Maps each keypad digit to the upper-case letters printed on that key;
    // '0', '1', '#' and '*' map to themselves.
    public static ArrayList<ArrayList<Integer>> getNumberToCharArray(String z_searchBuffer) {
        // There is no empty check here, so a null argument throws NullPointerException at
        // toCharArray. Any character not handled below gives an empty list at its position.
        char[] nineNumberPos = z_searchBuffer.toCharArray();
        ArrayList<ArrayList<Integer>> nineNumberList = new ArrayList<ArrayList<Integer>>(z_searchBuffer.length());

        for (int i = 0; i < nineNumberPos.length; i++) {

            ArrayList<Integer> nineNoList = new ArrayList<Integer>(3);
            // k counts letters 1 to 4 on a key. The single-symbol keys add their own code once,
            // and k += 4 ends the loop.
            for (int k = 1; k < 5; k++) {
                switch (nineNumberPos[i]) {

                    case '#':
                        nineNoList.add((int) '#');
                        k += 4;
                        break;
                    case '*':
                        nineNoList.add((int) '*');
                        k += 4;
                        break;
                    case '0':
                        nineNoList.add((int) '0');
                        k += 4;
                        break;
                    case '1':
                        nineNoList.add((int) '1');
                        k += 4;
                        break;
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                        // Keys 2 to 6 carry three letters each, so k = 4 is skipped. Key 4 gives
                        // 'A' - 1 + 2 * 3 + k, that is G, H and I.
                        if (k != 4)
                            nineNoList.add('A' - 1 + (nineNumberPos[i] - '2') * 3 + k);
                        break;
                    case '7':
                        // Key 7 has four letters, P to S. Key 8 has three, T to V. Key 9 has four,
                        // W to Z.
                        nineNoList.add('P' - 1 + k);
                        break;
                    case '8':
                        if (k != 4)
                            nineNoList.add('T' - 1 + k);
                        break;
                    case '9':
                        nineNoList.add('W' - 1 + k);
                        break;
                }
            }
            nineNumberList.add(nineNoList);
        }
        return nineNumberList;
    }

    /**
     * Walks the words of curString against the input positions in order. Returns {resultType,
     * indices of matched words, position list}, or null when part of the input stays unmatched or
     * an exception occurs. resultType 0 means every word took part and all input was used; 1 and 2
     * mean some words were left out, with the run having begun at word 0 or at a later word.
     */
    public static Object[] getPinyOnLetterIndex(String curString,
                                                ArrayList<ArrayList<Integer>> inputNumberToCharList,
                                                int[] searchCharList) {
        try {
            int resultType = 0;
            int match_pinyin_size = 0;
            boolean noFull = false;

            String[] pinyList = curString.split(" ");

            ArrayList<Integer> pinyOnIdList = new ArrayList<Integer>(pinyList.length);
            ArrayList<Integer> pinyIdList = new ArrayList<Integer>(pinyList.length);

            ArrayList<Integer> tempOffPinyOnIdList = new ArrayList<Integer>(3);
            ArrayList<Integer> tempPinyOnIdList = new ArrayList<Integer>(3);

            int matchPinyinFullType = -1;
            // id indexes the input and only moves forward. The loop stops after the last word or
            // once every input position is used.
            for (int k = 0, id = 0; (k < pinyList.length) && (id < inputNumberToCharList.size()); k++) {
                String pinyin = pinyList[k];
                boolean matchPinyin = false;

                for (int i = 0; i < pinyin.length(); i++)
                {
                    if (id >= inputNumberToCharList.size()) {
                        break;
                    }
                    if (inputNumberToCharList.get(id).contains((int) pinyin.charAt(i)) || searchCharList[id] == pinyin.charAt(i)) {
                        if (noFull) {
                            id++;
                            pinyIdList.addAll(tempPinyOnIdList);
                        }
                        tempPinyOnIdList.clear();
                        int next = k + 1;
                        // the current input may also start the next word, so keep this position pending
                        if (next < pinyList.length && id + 1 < inputNumberToCharList.size() && id > 0 && pinyList[next].length() > 0
                                && (inputNumberToCharList.get(id).contains((int) pinyList[next].charAt(0)) || searchCharList[id] == pinyList[next]
                                .charAt(0))) {
                            // The pending offset waits in tempPinyOnIdList without advancing id.
                            // It reaches pinyIdList only when a later letter match or mismatch
                            // sees noFull and advances id.
                            tempPinyOnIdList.add(match_pinyin_size + i);
                            noFull = true;
                            matchPinyin = true;
                            break;
                        } else {
                            // An ordinary match records this letter's offset and moves on to the
                            // next input position.
                            tempOffPinyOnIdList.add(match_pinyin_size + i);
                            id++;
                            noFull = false;
                            matchPinyin = true;
                        }
                    } else {
                        // A non-matching letter ends this word; a pending offset is still
                        // committed, advancing id past it.
                        if (noFull) {
                            id++;
                            pinyIdList.addAll(tempPinyOnIdList);
                        }
                        tempPinyOnIdList.clear();
                        noFull = false;
                        break;
                    }
                }
                // match_pinyin_size becomes the offset of the next word's first letter, counting
                // one space per word. In "zhang san" it is 6 after zhang, so letters of san are
                // recorded from 6.
                match_pinyin_size += pinyin.length() + 1;
                // A word with no matching letter breaks the run: all progress is dropped and id
                // restarts at 0. If a run was in progress, the same word is examined again as a
                // possible start; with the lists now cleared, it is not retried a second time.
                if (!matchPinyin) {
                    if (pinyOnIdList.size() > 0) {
                        // retry this word as the start of a new match
                        k--;
                        match_pinyin_size -= pinyin.length() + 1;
                    }

                    pinyOnIdList.clear();
                    pinyIdList.clear();
                    id = 0;
                    matchPinyinFullType = -1;
                } else {
                    pinyOnIdList.add(k);
                    pinyIdList.addAll(tempOffPinyOnIdList);
                    // matchPinyinFullType records where the current run began: 1 at word 0, 2 at a
                    // later word.
                    if (k == 0) {
                        matchPinyinFullType = 1;
                    } else if (matchPinyinFullType == -1) {
                        matchPinyinFullType = 2;
                    }
                }

                tempOffPinyOnIdList.clear();
            }

            // An offset still pending when the words ran out is kept.
            if (noFull && tempPinyOnIdList.size() > 0) {
                pinyIdList.addAll(tempPinyOnIdList);
                tempPinyOnIdList.clear();
            }

            // Fewer recorded offsets than input positions means some input never matched. The word
            // list is cleared, so the method returns null below.
            if (pinyIdList.size() < inputNumberToCharList.size()) {
                pinyOnIdList.clear();
                resultType = matchPinyinFullType;
            } else if (pinyOnIdList.size() != pinyList.length) {
                if (matchPinyinFullType == -1) {
                    resultType = 2;
                } else {
                    resultType = matchPinyinFullType;
                }
            }

            // pinyIdList is cleared before returning, so the third element on this path is an
            // empty list.
            if (pinyOnIdList.size() > 0) {
                pinyIdList.clear();
                return new Object[]{resultType, pinyOnIdList, pinyIdList};
            } else {
                pinyOnIdList.clear();
                pinyIdList.clear();
            }

        } catch (Exception e) {
            // Any exception, such as searchCharList being shorter than inputNumberToCharList or
            // curString being null, is logged and the method returns null.
            Logs.PrintException(e);
        }

        return null;
    }

}
