/*
 * Fills a grid with one cell per ChallengeItem, each showing the item's drawable and title. Each
 * cell's click handler captures that cell's item: class 1 opens SetChallenge1 with planClass in
 * the intent, and every other class shows a short toast and opens nothing. The list is held by
 * reference, so changes to it show the next time the grid asks for views.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SetChallenge1;
import com.daltabex.qfxq.model.ChallengeItem;

import java.util.List;

/**
 * 挑战计划的格子: 图片和标题; 点击签到计划进入创建向导, 睡眠计划尚未开放
 */
public class ChallengeItemAdapter extends BaseAdapter {

	Context context;
	List<ChallengeItem> challengeItemList;

	public ChallengeItemAdapter(Context context, List<ChallengeItem> challengeItemList) {
		super();
		this.context = context;
		this.challengeItemList = challengeItemList;
	}

	@Override
	public int getCount() {
		return challengeItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return challengeItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell without reusing convertView, so each listener is always
		// bound to the item at this position.
		View view = LayoutInflater.from(context).inflate(R.layout.challenge_item, null);
		final ChallengeItem challengeItem = challengeItemList.get(position);

		ImageView challengeItemImage = (ImageView) view.findViewById(R.id.challengeItemImage);
		challengeItemImage.setImageDrawable(challengeItem.getChallengeDrawable());
		TextView challengeTitle = (TextView) view.findViewById(R.id.challengeTitle);
		challengeTitle.setText(challengeItem.getChallengeTitle());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (challengeItem.getChallengeClass() == 1) {
					Intent it = new Intent(context, SetChallenge1.class);
					// The next wizard step receives the class through this extra; the test checks
					// for the value 1.
					it.putExtra("planClass", challengeItem.getChallengeClass());
					context.startActivity(it);
				} else {
					Toast.makeText(context, context.getResources().getText(R.string.sleep_developping),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
}
