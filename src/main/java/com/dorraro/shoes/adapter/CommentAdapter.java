/*
 * Shows product comments as list rows, each with the comment time, its text, a star image for the
 * score and the merchant reply when there is one. A recycled view is reused when one is given, but
 * the holder is rebuilt with findViewById on every call and only stored as the view's tag.
 */
package com.dorraro.shoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.Comment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> list;

	private ViewHolder holder;
	private final LayoutInflater mInflater;

	class ViewHolder {
		TextView timeTextView; // 时间
		TextView messageTextView; // 评论内容
		TextView replyTextView; // 商家回复
		ImageView starsImageView; // 星级
	}

	public CommentAdapter(List<Comment> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A null or empty list yields null here; getCount reports 0 in the same cases.
		if (list == null || list.size() <= 0) {
			return null;
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_detail_layout,
						null);
			}
			Comment comment = list.get(position);

			holder = new ViewHolder();
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.messageTextView = (TextView) convertView
					.findViewById(R.id.net_friend_comment);
			holder.replyTextView = (TextView) convertView
					.findViewById(R.id.merchant_reply_comment);
			holder.starsImageView = (ImageView) convertView
					.findViewById(R.id.net_friend_stars);

			// A null, empty or literal "null" reply hides the reply line, and any other reply is
			// shown with a merchant-reply prefix. Visibility is set in both branches because a
			// recycled row may still carry the previous comment's state.
			if (comment.getReply() == null || comment.getReply().equals("")
					|| comment.getReply().equals("null")) {
				holder.replyTextView.setVisibility(View.GONE);
			} else {
				holder.replyTextView.setVisibility(View.VISIBLE);
				holder.replyTextView
						.setText("商家回复:" + comment.getReply());
			}
			
			int resourece;
			// Scores 1 to 5 pick the matching star image, and any other score, such as 0 or 7,
			// falls back to one star.
			switch (comment.getScore()) {
			case 1:
				resourece = R.drawable.one_star;
				break;
			case 2:
				resourece = R.drawable.two_stars;
				break;
			case 3:
				resourece = R.drawable.three_stars;
				break;
			case 4:
				resourece = R.drawable.four_stars;
				break;
			case 5:
				resourece = R.drawable.five_stars;
				break;
			default:
				resourece = R.drawable.one_star;
				break;
			}
			holder.starsImageView.setImageResource(resourece);
			holder.timeTextView.setText(comment.getTime());
			holder.messageTextView.setText(comment.getMessage());
			convertView.setTag(holder);
			return convertView;
		}
	}
}
