package com.peldaren.SummonAuntie;

//When creating a public class, you must have it in its own file or else you'll run into "The type is already defined" errors
public class Constants {
	//Constant for during onActivityResult of the refresh user's feed
	public static final int RESULT_CODE_REFRESH_MY_FEED = 5234;
}
