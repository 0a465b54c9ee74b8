/*
 * Orders NamedBytes objects by name, ignoring case, and clamps the result to -1, 0 or 1; any other
 * argument type fails the cast.
 */
package jp.TorviVex.SideBooks.DocumentView;

import java.util.Comparator;

class NameComparator implements Comparator
{

	public int compareNames(NamedBytes arg0, NamedBytes arg1) {
		int ret = arg0.name.compareToIgnoreCase(arg1.name);
		
		if(ret < 0)
			return -1;
		else if(ret == 0)
			return 0;
		else
			return 1;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareNames((NamedBytes) arg0, (NamedBytes) arg1);
	}
	
	
}
