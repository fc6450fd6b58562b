/*
 * Loads the question, task, answer and explanation string arrays for three tests from Android
 * array resources and hands out per-test arrays in shuffled order. Every shuffle reseeds a Random
 * from a seed kept in SharedPreferences, so arrays of equal length come back in the same
 * permutation and stay aligned index by index; generateNewRandomSeed changes that order for later
 * calls. A question entry is either text prefixed with "!" or a drawable resource id written as a
 * decimal string, and mArrayOfVariants holds a matching drawable id per question, 0 where there is
 * none. getInstance creates one shared instance on first call.
 */
package com.evvevan.iqtests.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.evvevan.iqtests.R;

import java.util.Random;

public class NewQAResource {
	private Context mContext;
	private String[][] mTasksForTest;
	private String[][] mAnswersForTest;
	private String[][] mArrayOfQuestions;
	private String[][] mArrAllQuestions;
	private int[][] mArrayOfVariants;
	/**
	 * Key for the stored seed; SEED_DEFAULT is used until generateNewRandomSeed has stored one.
	 */
	private static final String PREFERENCE_SEED_KEY = 
			"com.evvevan.iqtests.tools.PREFERENCE_SEED_KEY";
	private static final int SEED_DEFAULT = 5;
	private SharedPreferences mSharedPreferences;
	private static NewQAResource instance; 
	
	public static NewQAResource getInstance(Context context){
		if (instance == null){
			instance = new NewQAResource(context);
		}
		return instance;
	}
	
	public NewQAResource(Context context){
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(
				context.getResources().getString(R.string.shared_pref_key), 
				Context.MODE_PRIVATE);
		Resources res = context.getResources();
		// Each entry of this array points to another string array, and row i becomes the text
		// questions for test i; an entry without a resource id leaves its row null.
		TypedArray ta = res.obtainTypedArray(R.array.new_array_of_questions);
		int n = ta.length();
		mArrayOfQuestions = new String[n][];
		for (int i = 0; i < n; i++) {
		    int id = ta.getResourceId(i, 0);
		    if (id > 0) {
		        mArrayOfQuestions[i] = res.getStringArray(id);
		    }
		}
		ta.recycle();
		/*Добавляю въ каждий вопрос таблици символ ! чтобы дальше друг от друга 
		  отличать обычние вопросы и вопросы в которих есть таблица для этого символ ! поставлен в начале*/
		for (int i = 0; i < mArrayOfQuestions.length;i++){
			for (int j = 0; j < mArrayOfQuestions[i].length;j++){
				// Runs once per construction, so each stored string carries exactly one "!".
				mArrayOfQuestions[i][j] = "!" + mArrayOfQuestions[i][j];
			}
		}
		
		// Twenty entries mixing text from row 0 with image ids; e.g. index 3 is the id of gen4 as
		// a decimal string, which never starts with "!", so consumers can tell image entries from
		// text.
		String[] questions_for_test_1 = {
				mArrayOfQuestions[0][0],
				mArrayOfQuestions[0][1],
				mArrayOfQuestions[0][2],
				Integer.toString(R.drawable.gen4),
				Integer.toString(R.drawable.gen5),
				Integer.toString(R.drawable.gen6),
				Integer.toString(R.drawable.gen7),
				mArrayOfQuestions[0][3],
				mArrayOfQuestions[0][4],
				Integer.toString(R.drawable.gen10),
				Integer.toString(R.drawable.gen11),
				Integer.toString(R.drawable.gen12),
				mArrayOfQuestions[0][5],
				mArrayOfQuestions[0][6],
				Integer.toString(R.drawable.gen15),
				Integer.toString(R.drawable.gen16),
				Integer.toString(R.drawable.gen17),
				Integer.toString(R.drawable.gen18),
				mArrayOfQuestions[0][7],
				Integer.toString(R.drawable.gen20)
		}; 
		String[] questions_for_test_2 = {
				mArrayOfQuestions[1][0],
				mArrayOfQuestions[1][1],
				mArrayOfQuestions[1][2],
				mArrayOfQuestions[1][3],
				Integer.toString(R.drawable.num5),
				mArrayOfQuestions[1][4],
				mArrayOfQuestions[1][5],
				Integer.toString(R.drawable.num8),
				mArrayOfQuestions[1][6],
				Integer.toString(R.drawable.num10),
				Integer.toString(R.drawable.num11),
				Integer.toString(R.drawable.num12),
				mArrayOfQuestions[1][7],
				Integer.toString(R.drawable.num14),
				Integer.toString(R.drawable.num15),
				mArrayOfQuestions[1][8],
				mArrayOfQuestions[1][9],
				Integer.toString(R.drawable.num18),
				Integer.toString(R.drawable.num19),
				mArrayOfQuestions[1][10]
		}; 
		// Test 3 consists of images only.
		String[] questions_for_test_3 = {
				Integer.toString(R.drawable.viz1),
				Integer.toString(R.drawable.viz2),
				Integer.toString(R.drawable.viz3),
				Integer.toString(R.drawable.viz4),
				Integer.toString(R.drawable.viz5),
				Integer.toString(R.drawable.viz6),
				Integer.toString(R.drawable.viz7),
				Integer.toString(R.drawable.viz8),
				Integer.toString(R.drawable.viz9),
				Integer.toString(R.drawable.viz10),
				Integer.toString(R.drawable.viz11),
				Integer.toString(R.drawable.viz12),
				Integer.toString(R.drawable.viz13),
				Integer.toString(R.drawable.viz14),
				Integer.toString(R.drawable.viz15),
				Integer.toString(R.drawable.viz16),
				Integer.toString(R.drawable.viz17),
				Integer.toString(R.drawable.viz18),
				Integer.toString(R.drawable.viz19),
				Integer.toString(R.drawable.viz20)
		};
		mArrAllQuestions = new String[][]{
				questions_for_test_1,
				questions_for_test_2,
				questions_for_test_3
		};
		
		// One row per test, aligned by index with mArrAllQuestions; e.g. row 0 index 3 is
		// gen4variants for the gen4 question, and 0 means that question has no variants image.
		mArrayOfVariants = new int[][]{
				{0,0,0,R.drawable.gen4variants,0,0,0,0,0,0,0,0,0,0,
					R.drawable.gen15variants,0,R.drawable.gen17variants,R.drawable.gen18variants,0,0},
				{0,0,0,0,0,0,0,0,0,0,0,R.drawable.num12variants,0,0,0,
					0,0,R.drawable.num18variants,0,0},
				{R.drawable.viz1variants,R.drawable.viz2variants,R.drawable.viz3variants,
					R.drawable.viz4variants,R.drawable.viz5variants,0,R.drawable.viz7variants,
					R.drawable.viz8variants,R.drawable.viz9variants,R.drawable.viz10variants,
					R.drawable.viz11variants,R.drawable.viz12variants,R.drawable.viz13variants,
					0,R.drawable.viz15variants,R.drawable.viz16variants,0,0,
					R.drawable.viz19variants,R.drawable.viz20variants},
		};
		initializeTasksForTest(context);
		initializeAnswersForTest(context);
	}
	
	private void initializeTasksForTest(Context context){
		Resources res = context.getResources();
		TypedArray ta = res.obtainTypedArray(R.array.new_array_of_tasks);
		int n = ta.length();
		mTasksForTest = new String[n][];
		for (int i = 0; i < n; i++) {
		    int id = ta.getResourceId(i, 0);
		    if (id > 0) {
		        mTasksForTest[i] = res.getStringArray(id);
		    }
		}
		ta.recycle();
	}
	
	private void initializeAnswersForTest(Context context){
		Resources res = context.getResources();
		TypedArray ta = res.obtainTypedArray(R.array.new_array_of_answers);
		int n = ta.length();
		mAnswersForTest = new String[n][];
		for (int i = 0; i < n; i++) {
		    int id = ta.getResourceId(i, 0);
		    if (id > 0) {
		        mAnswersForTest[i] = res.getStringArray(id);
		    }
		}
		ta.recycle();
	}
	
	public void generateNewRandomSeed(){		
		Random rand = new Random();
		// commit writes synchronously, and the seed falls in 0..99, so for a given array length
		// there are at most 100 distinct orders.
		mSharedPreferences.edit().putInt(PREFERENCE_SEED_KEY, 
				rand.nextInt(100)).commit();
	}
	
	public String[] getQuestionsForTest(int testNumber){
		// Returns a shuffled copy; the stored array keeps its order.
		return shuffle(mArrAllQuestions[testNumber]);
	}
	
	public String[] getTasksForTest(int testNumber){
		return shuffle(mTasksForTest[testNumber]);
	}
	
	public String[] getAnswersForTest(int testNumber){
		return shuffle(mAnswersForTest[testNumber]);
	}
	
	public int[] getVariantsForTest(int testNumber){
		return shuffle(mArrayOfVariants[testNumber]);
	}
	
	/**
	 * Rereads the resource on each call instead of caching it.
	 */
	public String[] getAnswersAndExplanation(int testNumber){
		Resources res = mContext.getResources();
		TypedArray ta = res.obtainTypedArray(R.array.new_array_of_answers_and_explanation);
		int n = ta.length();
		String[][] answersAndExplanation = new String[n][];
		for (int i = 0; i < n; i++) {
		    int id = ta.getResourceId(i, 0);
		    if (id > 0) {
		        answersAndExplanation[i] = res.getStringArray(id);
		    }
		}
		ta.recycle();
		return shuffle(answersAndExplanation[testNumber]);
	}
	
	/**
	 * Copies the array, then for each position i swaps it with a position drawn from 0..length-1
	 * by a Random seeded from preferences; the result depends only on seed and length, e.g. two
	 * 20-element arrays get the same reordering, and an empty array gives an empty copy.
	 */
	public String[] shuffle(String[] arr){
		String[] randomizedArray = new String[arr.length];
		System.arraycopy(arr, 0, randomizedArray, 0, arr.length);
		Random rgen = new Random(
				mSharedPreferences.getInt(PREFERENCE_SEED_KEY, SEED_DEFAULT));
		for (int i = 0; i < randomizedArray.length; i++) {
		    int randPos = rgen.nextInt(randomizedArray.length);
	
		    String tmp = randomizedArray[i];
		    randomizedArray[i] = randomizedArray[randPos];
		    randomizedArray[randPos] = tmp;
		}
		return randomizedArray;
	}
	
	/**
	 * Uses the same seed and draw sequence as the String version, so a variants row is permuted
	 * exactly like a question row of equal length.
	 */
	public int[] shuffle(int[] arr){
		int[] randomizedArray = new int[arr.length];

		System.arraycopy(arr, 0, randomizedArray, 0, arr.length);

		Random rgen = new Random(
				mSharedPreferences.getInt(PREFERENCE_SEED_KEY, SEED_DEFAULT));

		for (int i = 0; i < randomizedArray.length; i++) {
		    int randPos = rgen.nextInt(randomizedArray.length);

		    int tmp = randomizedArray[i];
		    randomizedArray[i] = randomizedArray[randPos];
		    randomizedArray[randPos] = tmp;
		}
		return randomizedArray;
	}
}
