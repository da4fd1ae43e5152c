package com.LanlaVia.LS.util;

import java.util.List;

/**
 * 列表处理工具
 */
public class ListProcessUtils {

    /**
     * 并集：把 list2 中 list1 没有的元素追加到 list1 后面，返回 list1
     */
    public static <T> List<T> union(List<T> list1, List<T> list2) {
        for (T t : list2) {
            if (!list1.contains(t)) {
                list1.add(t);
            }
        }
        return list1;
    }
}
