/*
 * Finds a T9 digit query inside a sequence of PinyinUnit entries by depth-first backtracking, and
 * reports the characters of originString that the digits cover. matchPinyinUnits tries each unit
 * as a starting point and hands matchUnitsRecursive two shared buffers. suffixbuffer holds the
 * digits still unmatched and prefixBuffer collects the matched text. Each recursive step consumes
 * digits and appends text, and on failure puts both back exactly as they were, so sibling
 * alternatives always start from the same buffer state.
 */
package com.platform.codes.piny;

import java.util.List;

public class T9MatchPinyinUnits {

    /**
     * Returns true once every digit in suffixbuffer is consumed, leaving suffixbuffer empty and
     * the matched text in prefixBuffer. pinyinBaseIndex picks which digit spelling of the current
     * unit to try, and some failed branches move on to pinyinBaseIndex + 1. Running past the last
     * unit or the last spelling with digits left returns false.
     */
    private static boolean matchUnitsRecursive(List<PinyinUnit> pinyinUnitIndexs, int pinyinUnitIndex, int pinyinBaseIndex, String originString, StringBuffer suffixbuffer, StringBuffer prefixBuffer)
    {
        if(pinyinUnitIndexs == null || originString == null
                || suffixbuffer == null || prefixBuffer == null)
        {
            return false;
        }

        String searchBuffer = suffixbuffer.toString();

        // No remaining digits means the whole query matched, so an empty query succeeds as soon as
        // the unit list is non-empty.
        if(searchBuffer.length() <= 0)
        {
           return true;
        }
        else
        {
            if(pinyinUnitIndex >= pinyinUnitIndexs.size())
            {
                return false;
            }
        }

        PinyinUnit pinyinUnit = pinyinUnitIndexs.get(pinyinUnitIndex);

        if(pinyinBaseIndex >= pinyinUnit.getPinyinBaseUnitIndex().size())
        {
            return false;
        }

        PinyinBaseUnit baseUnit = pinyinUnit.getPinyinBaseUnitIndex().get(pinyinBaseIndex);
        // A pinyin unit stands for the single character of originString at its start position, so
        // each branch here appends exactly one char.
        if(pinyinUnit.isPinyin())
        {
            // First lets only the spelling's first digit stand for the unit. For example, query 94
            // over units spelled 94264 and 426 consumes 9 here, then 4 against the next unit, and
            // ends with nothing left.
            if(searchBuffer.startsWith(String.valueOf(baseUnit.getNumber().charAt(0))))
            {
                suffixbuffer.delete(0,1);
                prefixBuffer.append(originString.charAt(pinyinUnit.getStartPosition()));
                if(matchUnitsRecursive(pinyinUnitIndexs,pinyinUnitIndex + 1, 0,originString,suffixbuffer,prefixBuffer))
                {
                    return true;
                }
                suffixbuffer.insert(0,baseUnit.getNumber().charAt(0));
                prefixBuffer.deleteCharAt(prefixBuffer.length() - 1);
            }

            // The rest of the query is a prefix of this spelling, so the match ends inside this
            // unit.
            if(baseUnit.getNumber().startsWith(searchBuffer))
            {
                prefixBuffer.append(originString.charAt(pinyinUnit.getStartPosition()));
                suffixbuffer.delete(0,suffixbuffer.length());
                return  true;
            }else if(searchBuffer.startsWith(baseUnit.getNumber()))
            {
                // The whole spelling is consumed and matching continues at the next unit's first
                // spelling. On failure the digits and the char are restored.
                suffixbuffer.delete(0,baseUnit.getNumber().length());
                prefixBuffer.append(originString.charAt(pinyinUnit.getStartPosition()));
                if(matchUnitsRecursive(pinyinUnitIndexs,pinyinUnitIndex + 1, 0,originString,suffixbuffer,prefixBuffer))
                {
                    return true;
                }
                suffixbuffer.insert(0,baseUnit.getNumber());
                prefixBuffer.deleteCharAt(prefixBuffer.length() - 1);
            }else if(matchUnitsRecursive(pinyinUnitIndexs, pinyinUnitIndex, pinyinBaseIndex + 1, originString, suffixbuffer, prefixBuffer))
            {
                return true;
            }
        }else
        {
            // A non-pinyin unit maps its spelling digit by digit onto originString from its start
            // position, so the matched text has as many chars as digits consumed.
            if(baseUnit.getNumber().startsWith(searchBuffer))
            {
                prefixBuffer.append(originString.substring(pinyinUnit.getStartPosition(),
                        pinyinUnit.getStartPosition() + searchBuffer.length()));
                suffixbuffer.delete(0,suffixbuffer.length());
                return true;
            }else if(searchBuffer.startsWith(baseUnit.getNumber()))
            {
                suffixbuffer.delete(0,baseUnit.getNumber().length());
                prefixBuffer.append(originString.substring(pinyinUnit.getStartPosition(),
                        pinyinUnit.getStartPosition() + baseUnit.getNumber().length()));

                if(matchUnitsRecursive(pinyinUnitIndexs, pinyinUnitIndex + 1, 0,originString,suffixbuffer,prefixBuffer))
                {
                    return true;
                }
                suffixbuffer.insert(0,baseUnit.getNumber());
                prefixBuffer.delete(prefixBuffer.length() - baseUnit.getNumber().length(), prefixBuffer.length());
            }else
            {
                // Only while nothing has matched yet may the query begin inside this unit rather
                // than at its start. Once prefixBuffer holds text, only the next-spelling retry is
                // tried.
                if(prefixBuffer.length() <= 0)
                {
                    if(baseUnit.getNumber().contains(searchBuffer))
                    {
                        // For example, with spelling 5646 and query 46, startPos is 2, so the
                        // chars at start + 2 and start + 3 are taken.
                        int startPos = baseUnit.getNumber().indexOf(searchBuffer);
                        prefixBuffer.append( originString.substring(startPos + pinyinUnit.getStartPosition()
                                ,startPos + pinyinUnit.getStartPosition() + searchBuffer.length()));
                        suffixbuffer.delete(0, suffixbuffer.length());
                        return true;
                    }
                    else
                    {

                        // Tries each tail of the spelling as the start of the query. With spelling
                        // 726 and query 2648, i = 0 fails; i = 1 consumes 26, appends two chars
                        // from start + 1, and recurses with 48.
                        for (int i = 0, size = baseUnit.getNumber().length(); i < size; i++)
                        {
                            String  subNumber = baseUnit.getNumber().substring(i);
                            if(searchBuffer.startsWith(subNumber))
                            {
                                suffixbuffer.delete(0,subNumber.length());
                                prefixBuffer.append(originString.substring(pinyinUnit.getStartPosition() + i
                                        ,pinyinUnit.getStartPosition() + i + subNumber.length()));

                                if(matchUnitsRecursive(pinyinUnitIndexs, pinyinUnitIndex + 1, 0,originString,suffixbuffer,prefixBuffer))
                                {
                                    return true;
                                }

                                suffixbuffer.insert(0,baseUnit.getNumber().substring(i));
                                prefixBuffer.delete(prefixBuffer.length() - subNumber.length(),prefixBuffer.length());
                            }
                        }
                        if(matchUnitsRecursive(pinyinUnitIndexs, pinyinUnitIndex, pinyinBaseIndex + 1,originString,suffixbuffer,prefixBuffer))
                        {
                            return true;
                        }

                        return false;
                    }
                }
                else if(matchUnitsRecursive(pinyinUnitIndexs, pinyinUnitIndex, pinyinBaseIndex + 1,originString,suffixbuffer,prefixBuffer))
                {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Tries each unit in turn as the match start and returns on the first success, so prefixBuffer
     * then holds the text from the earliest starting unit that works.
     */
    public static boolean matchPinyinUnits(List<PinyinUnit> pinyinUnitIndexs,String originString, String matchBuffer, StringBuffer prefixBuffer)
    {
        if(pinyinUnitIndexs == null || matchBuffer == null || prefixBuffer == null)
        {
            return false;
        }

        StringBuffer searchBuffer = new StringBuffer();
        searchBuffer.delete(0,searchBuffer.length());

        prefixBuffer.delete(0, prefixBuffer.length());

        int size = pinyinUnitIndexs.size();
        for(int i = 0; i < size; i++)
        {
            // Both buffers are reset and the query is copied afresh for each starting unit,
            // because the recursion consumes searchBuffer.
            prefixBuffer.delete(0,prefixBuffer.length());
            searchBuffer.delete(0,searchBuffer.length());
            searchBuffer.append(matchBuffer);
            if(matchUnitsRecursive(pinyinUnitIndexs, i,0,originString, searchBuffer,prefixBuffer))
            {
                return true;
            }
        }

        return false;
    }
}
