/*
 * Builds an expandable FAQ list in which each question becomes a group with one child holding its
 * answer. Questions and answers are matched by array index. SimpleExpandableListAdapter binds the
 * group and child keys to R.id.groupTo and R.id.childTo. After the adapter is set,
 * openRequestedQuestion expands and selects the group named by the switchChild argument.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.torrenia.ddp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定期理财常见问题
 * <p>
 * Questions and answers come from the string arrays time_deposits_faq_questions / _answers (same
 * order). An argument "switchChild" holding a question number counted from 1 (e.g. "4", 如何计算收益)
 * opens that question and scrolls to it.
 */
public class FreAskQueFragment extends Fragment {
	private ExpandableListView questionListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_time_deposits_faq, container, false);
		questionListView = (ExpandableListView) rootView.findViewById(R.id.time_deposits_faq_list);

		String[] questions = getResources().getStringArray(R.array.time_deposits_faq_questions);
		String[] answers = getResources().getStringArray(R.array.time_deposits_faq_answers);
		// The adapter takes one map per group and one list of maps per group's children. Their
		// keys must match the from arrays passed below.
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < questions.length; i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("group", questions[i]);
			groups.add(group);
			List<Map<String, String>> answerList = new ArrayList<Map<String, String>>();
			Map<String, String> child = new HashMap<String, String>();
			// A missing answer shows as empty text, so a shorter answers array does not throw.
			// Extra answers are ignored because the loop runs over questions.
			child.put("child", i < answers.length ? answers[i] : "");
			answerList.add(child);
			children.add(answerList);
		}
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				rootView.getContext(),
				groups, R.layout.group, new String[] { "group" }, new int[] { R.id.groupTo },
				children, R.layout.child, new String[] { "child" }, new int[] { R.id.childTo });
		questionListView.setAdapter(adapter);

		// Must come after setAdapter, since expanding and selecting need the groups to exist.
		openRequestedQuestion(questions.length);
		return rootView;
	}

	private void openRequestedQuestion(int count) {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		String switchChild = args.getString("switchChild");
		if (TextUtils.isEmpty(switchChild)) {
			return;
		}
		try {
			// Example: " 4 " trims to 4, giving index 3. "0" gives -1, which the range check
			// skips, as it does any number above count.
			int index = Integer.parseInt(switchChild.trim()) - 1;
			if (index >= 0 && index < count) {
				questionListView.expandGroup(index);
				questionListView.setSelectedGroup(index);
			}
		} catch (NumberFormatException e) {
			// not a question number: nothing is opened
		}
	}
}
