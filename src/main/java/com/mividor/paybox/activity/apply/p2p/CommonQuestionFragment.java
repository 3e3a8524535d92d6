/*
 * Shows a fixed question-and-answer list for the current-deposit product as an expandable list.
 * The list has six question groups, each of which expands to exactly one answer. All text is
 * hard-coded in onCreateView, which builds a group list and a parallel list of child lists and
 * hands both to a SimpleExpandableListAdapter. Nothing is fetched or changed after the view is
 * created.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * 活期宝常见问题fragment
 * 
 */
public class CommonQuestionFragment extends Fragment {
	private View rootView;
	ExpandableListView expandableListView = null;
	List<String> groupNames = null;
	Map<String,List<String>> childNames = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		rootView = inflater.inflate(R.layout.fragment_common_question, container, false);
		expandableListView = (ExpandableListView)rootView.findViewById(R.id.expandblelistview);
		
		//组的数据集合
		List<Map<String, String>> groupNameList = new ArrayList<Map<String, String>>();
		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("group","“活期宝”投资范围是什么？");
		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("group","“活期宝”中的T0项目有何安全保障？");
		Map<String, String> m3 = new HashMap<String, String>();
		m3.put("group","“活期宝”的购买条件是什么？");
		Map<String, String> m4 = new HashMap<String, String>();
		m4.put("group","“活期宝”如何计算收益？");
		Map<String, String> m5 = new HashMap<String, String>();
		m5.put("group","“活期宝”提取额度和时间有什么限制条件吗？如何查询可提取额度？");
		Map<String, String> m6 = new HashMap<String, String>();
		m6.put("group","“活期宝”提取什么时候到账？");
		// Insertion order sets display order, and it must line up one-to-one with the child lists
		// added to childName below.
		groupNameList.add(m1);
		groupNameList.add(m2);
		groupNameList.add(m3);
		groupNameList.add(m4);
		groupNameList.add(m5);
		groupNameList.add(m6);
		
		//组内的部分数据
		List<Map<String,String>> firstNameList = new ArrayList<Map<String, String>>();
		Map<String, String> i1 = new HashMap<String, String>();
		i1.put("child","加入活期宝的资金将投资平台真实T0、D0提现商户的资金需求项目。");
		firstNameList.add(i1);
		//组内的部分数据
		List<Map<String,String>> secondNameList = new ArrayList<Map<String, String>>();
		Map<String, String> i2 = new HashMap<String, String>();
		i2.put("child","活期宝的T0借款项目100%真实有效，T0、T0提现资金先由商户投资金额垫付，次日银行款项到账，回款给商户，根本上解决投资人风险。");
		secondNameList.add(i2);
		//组内的部分数据
		List<Map<String,String>> thirdNameList = new ArrayList<Map<String, String>>();
		Map<String, String> i3 = new HashMap<String, String>();
		i3.put("child", "活期宝可与钱包的资金互转，灵活适用。但只能通过钱包转入，不能通过缴费直接存入。");
		thirdNameList.add(i3);
		//组内的部分数据
		List<Map<String,String>> fourthNameList = new ArrayList<Map<String, String>>();
		Map<String, String> i4 = new HashMap<String, String>();
		i4.put("child", "T+1起息，按日计息（用户日收益=购买金额*活期宝预期年化收益率/365）；只有投资资金消耗后才会计息。");
		fourthNameList.add(i4);
		//组内的部分数据
		List<Map<String,String>> fifthNameList = new ArrayList<Map<String, String>>();
		Map<String, String> i5 = new HashMap<String, String>();
		i5.put("child", "当日转入活期宝资金不可提取，T+1个工作日（节假日顺延）提取金额≤平台显示可提取额度时，可进行提取。");
		fifthNameList.add(i5);
		//组内的部分数据
		List<Map<String,String>> sixthNameList = new ArrayList<Map<String, String>>();
		Map<String, String> i6 = new HashMap<String, String>();
		i6.put("child", "若符合提取要求，当日申请提取，T+1个工作日（节假日顺延）18:00之前提取至用户的钱包中。");
		sixthNameList.add(i6);
		
		//组内数据
		List<List<Map<String,String>>> childName = new ArrayList<List<Map<String,String>>>();
		childName.add(firstNameList);
		childName.add(secondNameList);
		childName.add(thirdNameList);
		childName.add(fourthNameList);
		childName.add(fifthNameList);
		childName.add(sixthNameList);

		// The adapter puts the group value into the view with id groupTo in each group row, and
		// the child value into childTo in each child row.
		SimpleExpandableListAdapter simpleExpandableListAdapter = new SimpleExpandableListAdapter(
				rootView.getContext(),
				groupNameList, //组的数据集合
				R.layout.group, //组的布局
				new String[]{"group"}, //组的item布局地属性
				new int[]{R.id.groupTo}, 
				childName, //组内的数据
				R.layout.child,//组内的布局
				//组内的属性和添加到的布局的id
                new String[]{ "child"}, new int[]{R.id.childTo});

		expandableListView.setAdapter(simpleExpandableListAdapter);

		return rootView;
	}
	
	
	
	
	
	
}
