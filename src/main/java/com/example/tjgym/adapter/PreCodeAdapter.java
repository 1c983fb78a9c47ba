/*
 * List adapter that turns maps of coupon data into rows showing a price and an expiry day, reusing
 * recycled row views when the list offers them. Each map must hold endTime as a Number of seconds
 * and a price value that is printed after the currency sign.
 */
package com.example.tjgym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjgym.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

// 优惠码列表：金额和到期日期（endTime 为秒）
public class PreCodeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	// status 为列表所查优惠码的状态（1：可使用），每行的显示相同
	public PreCodeAdapter(Context context, List<Map<String, Object>> list, int status) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		// Ids are the positions themselves, so an id names a place in the list rather than a
		// particular coupon.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the parent's layout params
			// without adding the row to it; ListView attaches the row itself.
			convertView = inflater.inflate(R.layout.item_precode, parent, false);
		}
		Map<String, Object> item = list.get(position);
		// A missing endTime makes longValue throw on null; the value is in seconds, so it is
		// multiplied by 1000 below, e.g. 1500000000 becomes 1500000000000 ms for Date.
		long endTime = ((Number) item.get("endTime")).longValue();
		((TextView) convertView.findViewById(R.id.precode_price)).setText("¥" + item.get("price"));
		((TextView) convertView.findViewById(R.id.precode_end_time))
				.setText("有效期至：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime * 1000)));
		// SimpleDateFormat uses the device's default time zone, so the day shown for the same
		// endTime can differ between zones.
		return convertView;
	}
}
