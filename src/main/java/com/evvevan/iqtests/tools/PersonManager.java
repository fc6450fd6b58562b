/*
 * Holds a fixed list of three famous people, each with a portrait drawable and a name and quote
 * from string resources, and serves the fields of one currently chosen person. resetRandomPerson
 * picks a new index; before its first call the index is 0, so the getters return the first person.
 * get creates a shared instance on first call.
 */
package com.evvevan.iqtests.tools;

import android.content.Context;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.entity.FamousPerson;

import java.util.ArrayList;
import java.util.Random;

public class PersonManager {
	private Random mRandom = new Random();
	private static PersonManager instance;
	private int mRandomPerson;
	
	private ArrayList<FamousPerson> mPersons;
	private Context mContext;
	
	public static PersonManager get(Context context){
		if (instance == null){
			instance = new PersonManager(context);
		}
		return instance;
	}
	
	public PersonManager(Context context) {
		mContext = context;
		mPersons = new ArrayList<FamousPerson>();
		mPersons.add(new FamousPerson(R.drawable.bg_einstein, 
				mContext.getString(R.string.albert_einstein_name), 
				mContext.getString(R.string.einstein_quote)));
		mPersons.add(new FamousPerson(R.drawable.bg_jules_verne,
				mContext.getString(R.string.jules_verne_name), 
				mContext.getString(R.string.jules_verne_quote)));
		mPersons.add(new FamousPerson(R.drawable.bg_thomas_alva_edison,
				mContext.getString(R.string.thomas_edison_name), 
				mContext.getString(R.string.thomas_edison_quote)));
	}
	
	public void resetRandomPerson(){
		// Index falls in 0..size-1 and may repeat the previous pick.
		mRandomPerson = mRandom.nextInt(mPersons.size());
	}
	
	public int getPersonResId(){
		return mPersons.get(mRandomPerson).getResourseId();
	}
	
	public String getPersonName(){
		return mPersons.get(mRandomPerson).getName();
	}
	
	public String getPersonQuote(){
		return mPersons.get(mRandomPerson).getQuote();
	}
}
