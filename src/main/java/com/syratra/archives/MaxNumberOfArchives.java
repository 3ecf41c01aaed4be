/*
 * Comparator that orders SimpleEntity objects by their ids parsed as integers, in ascending order;
 * a non-numeric id throws NumberFormatException.
 */
package com.syratra.archives;

import com.syratra.baseadapter.SimpleEntity;

import java.util.Comparator;

class MaxNumberOfArchives implements Comparator
{

	public int compare( Object o1, Object o2 )
	{

		String id1 = ( (SimpleEntity) o1 ).getID();
		String id2 = ( (SimpleEntity) o2 ).getID();
		int num1 = Integer.parseInt( id1 );
		int num2 = Integer.parseInt( id2 );
		if ( num1 > num2 )
		{
			return 1;
		}
		else if ( num1 == num2 )
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}
}
