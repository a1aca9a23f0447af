package com.peldaren.SummonAuntie;

/**
 * Adds no members of its own.
 */
public class BaseNoteplateFeedActivity extends BaseNoteplateActivity {
	//Doesn't do anything special, just helps to type less code to extend it
}
