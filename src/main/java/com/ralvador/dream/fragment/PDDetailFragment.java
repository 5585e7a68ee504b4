/*
 * Draws a dream's money allotments as an animated ring-shaped pie chart, with the expected value
 * as centre text. The constructor copies the expected value and the allotments into the arguments,
 * so onActivityCreated can rebuild the dream when the fragment is restored. initView then styles
 * the chart and calls setData, which turns the allotments into slices.
 */
package com.ralvador.dream.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.PersonalDream;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class PDDetailFragment extends Fragment
{
	private View view = null;
	private Context context = null;
	private PieChart mChart;
	private Typeface tf;
	private PersonalDream dream = null;

	public PDDetailFragment()
	{
	}

	public PDDetailFragment(Context context, PersonalDream dream)
	{
		this.context = context;
		this.dream = dream;
		Bundle args = new Bundle();
		args.putString("expectedValue", dream.getExpectedValue());
		// putStringArrayList takes an ArrayList, so the allotments are copied into one.
		args.putStringArrayList("allots", new ArrayList<String>(dream.getAllots()));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_pd_detail, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (dream == null)
		{
			// Restored by the system through the empty constructor: the values shown come back
			// from the arguments.
			dream = new PersonalDream();
			dream.setExpectedValue(getArguments().getString("expectedValue"));
			dream.setAllots(getArguments().getStringArrayList("allots"));
		}
		initView();
	}

	private void initView()
	{
		mChart = (PieChart) view.findViewById(R.id.pie_chart);
		// Slices are shown as shares of the total: allotments of 300 and 100 draw as 75% and 25%.
		mChart.setUsePercentValues(true);
		mChart.setDescription("");

		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColorTransparent(true);
		mChart.setTransparentCircleColor(Color.WHITE);
		mChart.setHoleRadius(70);
		mChart.setTransparentCircleRadius(0);
		mChart.setDrawCenterText(true);
		mChart.setRotationAngle(0);
		// disable rotation of the chart by touch
		mChart.setRotationEnabled(false);

		// The centre text is the expected value with a ¥ prefix, e.g. "5000" shows as ¥5000.
		mChart.setCenterText("¥" + dream.getExpectedValue());

		mChart.getLegend().setEnabled(false);

		setData();

		// Slices grow in over 1500 ms.
		mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

	}

	private void setData()
	{
		List<String> listVals = new ArrayList<String>();
		List<String> listKeys = new ArrayList<String>();
		// each allot entry is "name,value"
		for (int i = 0; i < dream.getAllots().size(); i++)
		{
			// Each entry must hold a comma followed by a number. "Travel,300" gives key Travel and
			// value 300. A missing comma throws ArrayIndexOutOfBoundsException, and a non-number
			// throws NumberFormatException from parseFloat below. Text after a second comma is
			// ignored.
			String[] str = dream.getAllots().get(i).split("\\,");
			listVals.add(str[1]);
			listKeys.add(str[0]);
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		// The index i pairs each value with the i-th key added to xVals.
		for (int i = 0; i < listVals.size(); i++)
			yVals.add(new Entry(Float.parseFloat(listVals.get(i)), i));

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < listVals.size(); i++)
			xVals.add(listKeys.get(i));

		// This label is not drawn, because the legend is turned off in initView.
		PieDataSet dataSet = new PieDataSet(yVals, "统计结果");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		// Fully transparent, so the value labels are not visible.
		data.setValueTextColor(Color.TRANSPARENT);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
	}
}
