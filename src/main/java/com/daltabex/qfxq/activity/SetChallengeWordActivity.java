/*
 * Lets the user edit a challenge text and two comma-separated lists of Sina and QQ friends to
 * mention, and returns them to the caller. onCreate finds the views, fills each mention field's
 * suggestions from a friends table, and wires the back and commit buttons. It then calls init,
 * which preloads the fields from the launching intent. Commit hands the three texts back with
 * RESULT_OK. Back closes the screen without setting a result.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.StringUtil;
import com.daltabex.qfxq.widget.XiaoqiangMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *设置挑战宣言
 */
public class SetChallengeWordActivity extends Activity{
	EditText chalengeWordEditText;
	XiaoqiangMultiAutoCompleteTextView challengeQQAt;
	XiaoqiangMultiAutoCompleteTextView challengeSinaAt;
	/**
	 * Set by init from the "challengeWord" extra. It is used only to prefill the edit text.
	 */
	String challengeWord;
	ImageButton commitChallengeWordButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_chalenge_word);
		getWindow().setWindowAnimations(R.anim.edit_appear);
		
		// Finishing without setResult leaves the caller with the default RESULT_CANCELED, so its
		// values stay unchanged.
		ImageButton backButton = (ImageButton) findViewById(R.id.backChallenge);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetChallengeWordActivity.this.finish();
			}
    	});
		
		chalengeWordEditText = (EditText) findViewById(R.id.chalengeWordEditText);
		challengeSinaAt = (XiaoqiangMultiAutoCompleteTextView) findViewById(R.id.challengeSinaAt);
		challengeQQAt = (XiaoqiangMultiAutoCompleteTextView) findViewById(R.id.challengeQQAt);
		// One helper, with database name "xiaoqiang" and version 1, serves both friend lookups
		// below.
		MySqlHelper sqlHelper=new MySqlHelper(this, "xiaoqiang", null, 1);
		Cursor userSinaCursor=sqlHelper.selectFromFriends(Constants.SINA_FRIENDS, "");
		List<String> atSinaList=new ArrayList<String>();
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop adds nothing. Column
		// index 1 of each row is taken as the suggestion text.
		userSinaCursor.moveToFirst();
		while(!userSinaCursor.isAfterLast()){
			atSinaList.add(userSinaCursor.getString(1));
			userSinaCursor.moveToNext();
		}
		userSinaCursor.close();
		ArrayAdapter<String> adapterSinaAt=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,atSinaList);
		// An adapter is attached only when at least one friend exists; otherwise the field stays
		// plain text with no dropdown. CommaTokenizer treats each comma as a name separator, which
		// matches the "," that init joins with.
		if (adapterSinaAt.getCount()>0) {
			challengeSinaAt.setAdapter(adapterSinaAt);
			challengeSinaAt.setThreshold(0);
			challengeSinaAt.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		}
		
		// Same steps as for Sina, reading the QQ friends table.
		Cursor userQQCursor=sqlHelper.selectFromFriends(Constants.QQ_FRIENDS, "");
		List<String> atQQList=new ArrayList<String>();
		userQQCursor.moveToFirst();
		while(!userQQCursor.isAfterLast()){
			atQQList.add(userQQCursor.getString(1));
			userQQCursor.moveToNext();
		}
		userQQCursor.close();
		ArrayAdapter<String> adapterQQAt=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,atQQList);
		if (adapterQQAt.getCount()>0) {
			challengeQQAt.setAdapter(adapterQQAt);
			challengeQQAt.setThreshold(0);
			challengeQQAt.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		}
		
		commitChallengeWordButton=(ImageButton) findViewById(R.id.commitChallengeWordButton);
		commitChallengeWordButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its original extras travel back too. The result
				// keys differ from those init reads, and the caller must look under these.
				Intent it = getIntent();  
				
				it.putExtra("challengeWordTextView", chalengeWordEditText.getText().toString());
				it.putExtra("sinaAtList", challengeSinaAt.getText().toString());
				it.putExtra("qqAtList", challengeQQAt.getText().toString());
				setResult(RESULT_OK, it);
				SetChallengeWordActivity.this.finish();
			}
		});
		
		// Must run after the views are found above, because it writes into them.
		init();
	}
	

	public void init(){
		challengeWord=getIntent().getStringExtra("challengeWord");
		String[] sinaAts=getIntent().getStringArrayExtra("sinaAts");
		String[] qqAts=getIntent().getStringArrayExtra("qqAts");
		
		chalengeWordEditText.setText(challengeWord);
		challengeSinaAt.setText(StringUtil.arrayToString(sinaAts,","));
		challengeQQAt.setText(StringUtil.arrayToString(qqAts,","));
		
	    
	}
}
