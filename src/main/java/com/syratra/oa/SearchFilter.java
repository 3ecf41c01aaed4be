/*
 * Contract for narrowing a search result list by a condition table and returning the filtered
 * list.
 */
package com.syratra.oa;

import java.util.Hashtable;
import java.util.LinkedList;

public interface SearchFilter
{
    /**
     * 过滤查询集合
     */
    LinkedList filter(Hashtable condition,LinkedList list);
}
