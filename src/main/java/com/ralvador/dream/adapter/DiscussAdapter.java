package com.ralvador.dream.adapter;

import android.content.Context;

import com.ralvador.dream.bean.Discuss;

import java.util.List;

/**
 * Rows of a project's comments in the discussion tabs: the same rows as CommentAdapter's.
 */
public class DiscussAdapter extends CommentAdapter {

	public DiscussAdapter(Context context, List<Discuss> list) {
		super(context, list);
	}
}
