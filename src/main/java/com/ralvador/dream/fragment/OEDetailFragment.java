/*
 * Shows the HTML content of one OfficialEvents item as styled text; the content travels in the
 * fragment arguments, so a fragment recreated through the empty constructor can rebuild the item
 * in onActivityCreated before the view is filled.
 */
package com.ralvador.dream.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.OfficialEvents;
import com.ralvador.dream.widget.NoScrollGv;

public class OEDetailFragment extends Fragment {

	private View										view	= null;
	private Context									context	= null;
	private OfficialEvents							events	= null;
	private TextView									tvContent	= null;
	private NoScrollGv								gvPicture= null;

	public OEDetailFragment() {
		super();
	}

	/**
	 * events must be non-null here, since its content is read at once; the context is kept only in
	 * the field, not in the arguments.
	 */
	public OEDetailFragment(Context context,OfficialEvents events) {
		super();
		this.context = context;
		this.events=events;
		Bundle args = new Bundle();
		args.putString("content", events.getContent());
		setArguments(args);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is kept in a field because initView looks its children up later, in
		// onActivityCreated.
		view = inflater.inflate(R.layout.fragment_oe_detail, null);
		return view;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (events == null) {
			// Restored by the system through the empty constructor: the content comes back from
			// the arguments.
			events = new OfficialEvents();
			events.setContent(getArguments().getString("content"));
		}
		initView();
		showDetail(events);
	}

	private void initView() {
		tvContent = (TextView) view.findViewById(R.id.tv_content);
		gvPicture=(NoScrollGv) view.findViewById(R.id.gv);
	}
	
	private void showDetail(OfficialEvents events)
	{
		// Html.fromHtml turns the markup in the content into styled spans, so tags show as
		// formatting rather than as text.
		tvContent.setText(Html.fromHtml(events.getContent()));
	}
	
}
