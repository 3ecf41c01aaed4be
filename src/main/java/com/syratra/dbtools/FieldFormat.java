/*
 * Cuts a substring out of a value, either by character positions (nBegin, nEnd) or by marker
 * strings (sBegin, sEnd), chosen by mode; the constructor sets mode to "number".
 */
package com.syratra.dbtools;

public class FieldFormat
{
	 String mode;
	 int nBegin = -1;
	 int nEnd = -1;
	 String sBegin = null;
	 String sEnd = null;
	 
	 public FieldFormat()
	 {
		 mode = "";
		 mode = "number";
	 }
	 
	 public String getFormatValue(String s)
	 {
		 String s1 = null;
		 if(mode.equals("number"))
			 s1 = getNumberFormatValue(s);
		 else
		 if(mode.equals("string"))
			 s1 = getStringFormatValue(s);
		 return s1;
	 }
	 
	 private String getNumberFormatValue(String s)
	 {
		 // A bound of -1 counts as unset, e.g. nBegin 2 and nEnd -1 on "abcdef" give "cdef".
		 if(nBegin == -1 && nEnd == -1)
			 return s;
		 if(nEnd == -1)
			 return s.substring(nBegin, s.length());
		 else
			 return s.substring(nBegin == -1 ? 0 : nBegin, nEnd);
	 }
	 
	 private String getStringFormatValue(String s)
	 {
		 if(sBegin == null && sEnd == null)
			 return s;
		 if(sBegin == null)
			 return s.substring(0, s.indexOf(sEnd));
		 if(sEnd == null)
			 return s.substring(s.indexOf(sBegin) + sBegin.length());
		 else
			 return s.substring(s.indexOf(sBegin) + sBegin.length(), s.indexOf(sEnd));
	 }
}
