/*
 * Provides the array-merging helper used to combine annotation package lists.
 */
package ru.fenlenex.efr.common.utilities.hibernate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
    /**
     * Объединяет массив и список строк в один массив (null-аргументы пропускаются)
     */
    public static String[] toStringArray(String[] main, List<String> addition)
    {
        List<String> res = new ArrayList<>();
        if(main != null)
            res.addAll(Arrays.asList(main));

        if(addition != null)
            res.addAll(addition);

        // For main {"a"} and addition ["b"] the result is {"a","b"}. When both are null it is an
        // empty array, never null.
        return res.toArray(new String[res.size()]);
    }
}
