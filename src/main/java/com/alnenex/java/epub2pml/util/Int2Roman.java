package com.alnenex.java.epub2pml.util;

public class Int2Roman {

	static char[] upper = new char[]{'I','V','X','L'};
	static char[] lower = new char[]{'i','v','x','l'};
	static int min[] = new int[]{0,1,1,1};
	static int val[] = new int[]{1,5,10,50};
	static int ref[] = new int[]{0,0,0,2};
	static int values=3;
	
	/**
	 * Zero and negative input return an empty string.
	 */
	public static String process(int x,boolean lower) {

		char[] upper = Int2Roman.upper;
	  
		if (lower)
		{
			upper=Int2Roman.lower;
		}

		int cval=values;

		String res = new String( "" );

		while (cval>=0)
		{
			while (x >= val[cval]-min[cval]*val[ref[cval]])
			{
				res = addRight (res, upper[cval] );
				int recall = 0;
				// For an exact multiple, val[cval]-x is zero or negative, so nothing is inserted;
				// for 9, 10-9=1 inserts one I.
				for (int i = 0; i < val[cval]-x; i+=val[ref[cval]] )
				{
					res = addLeft (res, upper[ref[cval]] );				
					recall += 1;
				}
				x -= (val[cval]-val[ref[cval]]*recall);
			}
			cval -= 1;
		}
		return res;
	}

	static String addRight(String orig, char c ) {
		String res = orig.concat(String.valueOf(c));
		return res;
	}

	/**
	 * Requires a non-empty string; process only calls it right after addRight.
	 */
	static String addLeft(String orig, char c ) {
		char last = orig.charAt(orig.length()-1);
		String res = orig.substring(0, orig.length()-1 );
		return res.concat(String.valueOf(c)).concat(String.valueOf(last));
	}
}
