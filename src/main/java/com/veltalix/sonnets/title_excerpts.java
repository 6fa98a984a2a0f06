/*
 * Holds seventeen opening lines, each paired with its poet's name in a two-element array that has
 * the line at index 0 and the name at index 1. titlestrings gathers these arrays in order. All of
 * the arrays are public, static and mutable, so a change made through any reference is seen by
 * every reader.
 */
package com.veltalix.sonnets;

public class title_excerpts {

	public static String[] t1=new String[]{
		"Strange fits of passion have I known",
		"Wordsworth"
	};
	public static String[] t2=new String[]{
		"Had we but world enough and time",
		"Marvell"
	};
	public static String[] t3=new String[]{
		"She walks in beauty, like the night",
		"Lord Byron"
	};
	public static String[] t4=new String[]{
		"Shall I compare thee to a Summer's day?",
		"Shakespeare"
	};
	public static String[] t5=new String[]{
		"She's somewhere in the sunlight strong",
		"Le Galienne"
	};
	public static String[] t6=new String[]{
		"When, in disgrace with fortune and men's eyes",
		"Shakespeare"
	};
	public static String[] t7=new String[]{
		"Death be not proud though some have called thee",
		"Donne"
	};
	public static String[] t8=new String[]{
		"When I consider how my light is spent",
		"Milton"
	};
	public static String[] t9=new String[]{
		"She dwelt among the untrodden ways",
		"Wordsworth"
	};
	public static String[] t10=new String[]{
		"Stone walls do not a prison make",
		"Lovelace"
	};
	public static String[] t11=new String[]{
		"Much have I travelle'd in the realms of gold",
		"Keats"
	};
	public static String[] t12=new String[]{
		"Music, when soft voices die",
		"Shelley"
	};
	public static String[] t13=new String[]{
		"There is sweet music here that softer falls",
		"Lord Tennyson"
	};
	public static String[] t14=new String[]{
		"When you are old and gray and full of sleep",
		"Yeats"
	};
	public static String[] t15=new String[]{
		"Let us go then you and I",
		"T. S. Eliot"
	};
	public static String[] t16=new String[]{
		"I have been one acquainted with the night",
		"Frost"
	};
	public static String[] t17=new String[]{
		"Once, in finesse of fiddles found I ecstacy",
		"T. E. Hulme"
	};
	
	/**
	 * Holds the same array objects as t1 to t17, not copies, so entry n sits at titlestrings[n-1];
	 * for example, titlestrings[3] is t4. A new excerpt must be both declared and appended here to
	 * be reachable through this array.
	 */
	public static String[][] titlestrings=new String[][]{t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16,t17};
}
