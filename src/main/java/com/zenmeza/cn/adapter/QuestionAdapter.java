/*
 * Lists surveys with name, deadline and a submitted-over-total count, plus an unread marker. The
 * type passed to the constructor decides whether the marker can appear: in type 0 it shows for
 * surveys whose skim state is "0", and in any other type it stays hidden. Errors while filling a
 * row are caught and printed, so one bad entry does not stop the list.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Question;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

	/**
	 * 0 enables the unread marker; it is set only in the constructor.
	 */
	int type = 0;

	Context context;
	List<Question> questions;

	@Override
	public Object getItem(int position) {

		return this.getQuestion(position);
	}

	public QuestionAdapter(Context context, List<Question> questions, int type) {
		this.context = context;
		this.questions = questions;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionHolder holder = null;

		if (convertView == null) {
			// Uses LayoutInflater.from, so any Context works here.
			convertView = LayoutInflater.from(context).inflate(R.layout.question_answered_item, null);
			holder = new QuestionHolder();

			holder.nameText = (TextView) convertView.findViewById(R.id.question_unanswered_item_name);
			holder.contentText = (TextView) convertView.findViewById(R.id.question_unanswered_item_content);
			holder.biliText = (TextView) convertView.findViewById(R.id.question_unanswered_item_bili);
			holder.markText = (TextView) convertView.findViewById(R.id.question_unanswered_item_mark);
			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder) convertView.getTag();
		}

		Question question = getQuestion(position);

		// Any exception while filling the row, such as a date that cannot be formatted, is
		// printed, and the row is returned partly filled.
		try {
			holder.nameText.setText(question.getSurveyName());
			holder.contentText.setText("截止时间: " + DateUtils.formatShortDateMinute(question.getEndTime()));
			// Example: 3 of 10 users submitted shows "3/10" followed by the submitted label.
			holder.biliText.setText(question.getSurveiedUserNum() + "/" + question.getSurveyUserNum() + "提交问卷");

			if (type == 0) {
				// Comparing from the literal side keeps a null skim state from throwing, and a
				// null state hides the marker.
				if ("0".equals(question.getSkimState())) {
					holder.markText.setVisibility(View.VISIBLE);
				} else {
					holder.markText.setVisibility(View.GONE);
				}

			} else {
				holder.markText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public int getCount() {

		return questions.size();
	}

	public Question getQuestion(int position) {

		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class QuestionHolder {
		TextView nameText;
		TextView contentText;
		TextView biliText;
		TextView markText;
	}

}
