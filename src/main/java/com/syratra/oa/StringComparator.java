/*
 * Orders String array rows by the column chosen at construction, using String.compareTo, for
 * sorting table rows.
 */
package com.syratra.oa;

import java.util.Comparator;

class StringComparator implements Comparator {
 int index = 0;
 /**
  * The index must be valid for every row compared, or the array access throws.
  */
 public StringComparator(int columnIndex) { index = columnIndex; }
 public int compare(Object o1, Object o2) {
    // Compares String[] rows by one column; equal values yield 0.
    if ( ((String[])o1)[index] . compareTo
    (((String[])o2)[index]) > 0 )
       return 1;
    if ( ((String[])o1)[index] . equals(((String[])o2)[index]) )
       return 0;
  return -1;
 }
 public boolean equals(Object obj) { return false; }
}
