/*
 * Lays out a list of Indiana records with two text rows placed at fixed positions 5 and 54. The
 * rows before, between and after those two show date, time, number and name, using two row
 * layouts. Row 5 spells out the calculation from the sum, price and divisor strings passed in
 * through updateList, and row 54 shows a heading that uses the time of record 6. getItemViewType
 * picks the layout for each position, and getView relies on it both for inflating and for binding.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.Indiana;

import java.util.ArrayList;
import java.util.List;

public class CalculateRulesAdapter extends BaseAdapter {

	private Context context = null;
	private List<Indiana> list = null;
	private LayoutInflater inflater = null;
	/**
	 * Set only through updateList and shown only in row 5; until then they are empty strings.
	 */
	private String strSum = "";
	private String strDivisor = "";
	private String strPrice = "";

	/**
	 * As in the other adapters, a non-empty list is kept by reference, and a null or empty one is
	 * replaced by a new ArrayList.
	 */
	public CalculateRulesAdapter(Context context, List<Indiana> list) {
		this.context = context;
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<Indiana>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows 5 and 54 are explanation rows, rows between them are the 50 records
		if (position < 5 || position > 54) {
			// For example, positions 3 and 60 give 1, position 10 gives 2, and positions 5 and 54
			// fail both tests and fall through to 3.
			return 1;
		} else if (position > 5 && position < 54) {
			return 2;
		} else {
			return 3;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Android needs each getItemViewType value to be below this count; the values 1 to 3 fit.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row's layout is chosen from its view type. Recycling only hands back a view of the
		// same type, so the holder taken from a reused view has the right fields set.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 1:
				convertView = inflater.inflate(
						R.layout.adapter_calculate_rules_1st, null);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
				break;
			case 2:
				convertView = inflater.inflate(
						R.layout.adapter_calculate_rules_2nd, null);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
				break;
			case 3:
				convertView = inflater.inflate(
						R.layout.adapter_calculate_rules_3rd, null);
				holder.info = (TextView) convertView.findViewById(R.id.tv_info);
				holder.all = (TextView) convertView.findViewById(R.id.tv_all);
				holder.remainder = (TextView) convertView
						.findViewById(R.id.tv_remainder);
				holder.result = (TextView) convertView
						.findViewById(R.id.tv_result);

				convertView.setTag(holder);
				break;

			default:
				break;
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Types 1 and 2 bind the same four fields and differ only in layout. Type 3 uses the
		// record at its position only for row 54, through list.get(6).
		switch (getItemViewType(position)) {
		case 1:
			holder.date.setText(list.get(position).getUserDate());
			holder.time.setText(list.get(position).getUserTime());
			holder.number.setText(list.get(position).getUserNumber());
			holder.name.setText(list.get(position).getUsername());
			break;
		case 2:
			holder.date.setText(list.get(position).getUserDate());
			holder.time.setText(list.get(position).getUserTime());
			holder.number.setText(list.get(position).getUserNumber());
			holder.name.setText(list.get(position).getUsername());
			break;
		case 3:
			if (position == 5) {

				holder.info.setText("去黄色区域数据求和：");
				// Row 54 hides these three views, so row 5 has to make them visible again in case
				// it reuses a view that row 54 last used.
				holder.remainder.setVisibility(View.VISIBLE);
				holder.result.setVisibility(View.VISIBLE);
				holder.all.setVisibility(View.VISIBLE);
				holder.all.setText("1.求和：" + strSum + "（下面50条购买记录时间取值相加之和）");
				holder.remainder.setText("2.取余：" + strSum + "（50条时间记录之和）" + "%"
						+ strPrice + "（本商品共需参与人数）= " + strDivisor + "余数");
				// strDivisor must hold a decimal integer when row 5 is bound, or Integer.valueOf
				// throws. For example, a divisor of "37" shows 37 + 10000001 = 10000038.
				holder.result.setText("3.计算结果：" + strDivisor + "（余数）+10000001 = "
						+ (Integer.valueOf(strDivisor) + 10000001));

			}
			if (position == 54) {
				// The list needs at least 7 entries when row 54 is bound.
				holder.info.setText("截止揭晓时间" + list.get(6).getUserTime()
						+ "最后50条全站购买时间记录");
				holder.remainder.setVisibility(View.GONE);
				holder.result.setVisibility(View.GONE);
				holder.all.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Appends to the list in place. Type rows stay tied to positions 5 and 54 however long the
	 * list grows.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the records and the three calculation strings together, so row 5 never shows new
	 * records with old numbers.
	 */
	public void updateList(List<Indiana> list, String sum, String divisor,
			String price) {
		this.list.clear();
		this.list.addAll(list);

		this.strSum = sum;
		this.strDivisor = divisor;
		this.strPrice = price;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private TextView date;
		private TextView time;
		private TextView number;
		private TextView name;
		private TextView info;
		private TextView all;
		private TextView remainder;
		private TextView result;
	}
}
