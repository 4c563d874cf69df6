/*
 * Adapts goal items into list_mygoals rows. Each row gets a name cut to 32 characters, a status
 * line chosen from the goal's state and karma, hidden id and community markers, and a chevron
 * image chosen from state and level. The isMe flag switches between two mapping tables, one for
 * the user's own goals and one for others' goals.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class MyGoalsIndexAdapter extends ArrayAdapter<GoalListItem> {
	Context context;
	/**
	 * Holds the same list passed to the superclass, so update and the base adapter work on the
	 * same items.
	 */
	private ArrayList<GoalListItem> data = new ArrayList<GoalListItem>();
	private int fontAdjust = 0;
	public boolean isCommunity = false;
	public boolean isMe = false;
	public ImageLoader imageLoader;
	public MyGoalsIndexAdapter(Context c, ArrayList<GoalListItem> ls, boolean community, boolean me) {
		super(c, R.layout.list_goals, ls);
		context = c;
		data = ls;
		isCommunity = community;
		isMe = me;
	}
	
	/**
	 * Replaces the contents of the shared list in place rather than swapping the reference.
	 */
	public void update(ArrayList<GoalListItem> ls) {
        data.clear();
        data.addAll(ls);
	}
	
    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled row is reused as it is; every field below is set again, so no value carries
		// over from its earlier position.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_mygoals, parent, false);
		}
		try {
			TextView nameV = (TextView) rowView.findViewById(R.id.goal);
			String name = data.get(position).getName();
			// A 40-character name becomes its first 32 characters plus "...", 35 in all; names of
			// 32 or fewer characters stay whole.
			if (name.length() > 32) {
				name = name.substring(0, 32) + "...";
			}
			nameV.setText(name);
			nameV.setTextSize(14 + fontAdjust);
			
			TextView status = (TextView) rowView.findViewById(R.id.status);
			
			TextView cHid = (TextView) rowView.findViewById(R.id.community);
			// The hidden community field holds "1" for community lists and is empty otherwise.
			if (isCommunity) {
				cHid.setText("1");
			} else {
				cHid.setText("");
			}

			LinearLayout surround = (LinearLayout) rowView.findViewById(R.id.profile_surround);
			// Both the surround and the chevron carry the goal id as their tag.
			surround.setTag(data.get(position).getId());
			
			TextView id = (TextView) rowView.findViewById(R.id.hid);
			id.setText(Integer.toString(data.get(position).getId()));
			ImageView iv = (ImageView) rowView.findViewById(R.id.goal_chevron);
			iv.setTag(data.get(position).getId());
			int level = data.get(position).getLevel();
			int state = data.get(position).getState();
			// Own goals: states 0, 1 and 3 read as working, state 4 as on plus karma, and any
			// other state as sac plus karma.
			if (isMe) {
				if (data.get(position).getState() == 1) {
					status.setText(context.getResources().getString(R.string.goal_topText_working));
				} else {
					if (data.get(position).getState() == 0 || data.get(position).getState() == 3) {
						status.setText(context.getResources().getString(R.string.goal_topText_working));
					} else {
						if (data.get(position).getState() == 4) {
							status.setText(context.getResources().getString(R.string.goal_topText_on)+ " "+data.get(position).getKarma());
						} else {
							status.setText(context.getResources().getString(R.string.goal_topText_sac)+ " "+data.get(position).getKarma());
						}
					}
				}
				// Own goals: states 1 and 2 show the complete image. Otherwise levels 3 down to 0
				// map to emoticons 1 to 4 and other levels to emoticon 4, so state 0 with level 2
				// shows emoticon2.
				if (state == 1 || state == 2) {
					iv.setImageResource(R.drawable.checkin_goal_complete);
				} else {
					if (level == 3) {
						iv.setImageResource(R.drawable.checkin_emoticon1);
					} else if (level == 2) {
						iv.setImageResource(R.drawable.checkin_emoticon2);
					} else if (level == 1) {
						iv.setImageResource(R.drawable.checkin_emoticon3);
					} else if (level == 0){
						iv.setImageResource(R.drawable.checkin_emoticon4);
					} else {
						iv.setImageResource(R.drawable.checkin_emoticon4);
					}
				}
			} else {
				// Others' goals: state 1 reads as working, states 0 and 3 as pp plus karma, state
				// 4 as on plus karma, and any other state as sac plus karma.
				if (data.get(position).getState() == 1) {
					status.setText(context.getResources().getString(R.string.goal_topText_working));
				} else {
					if (data.get(position).getState() == 0 || data.get(position).getState() == 3) {
						status.setText(context.getResources().getString(R.string.goal_topText_pp)+ " "+data.get(position).getKarma());
					} else {
						if (data.get(position).getState() == 4) {
							status.setText(context.getResources().getString(R.string.goal_topText_on)+ " "+data.get(position).getKarma());
						} else {
							status.setText(context.getResources().getString(R.string.goal_topText_sac)+ " "+data.get(position).getKarma());
						}
					}
				}
				// Others' goals: level 1 or 2, or state 2, shows the complete image. Otherwise
				// levels 4 to 7 map to emoticons 1 to 4 and other levels to emoticon 4, so level 5
				// with state 0 shows emoticon2.
				if (level == 1 || level == 2 || state == 2) {
					iv.setImageResource(R.drawable.checkin_goal_complete);
				} else {
					if (level == 4) {
						iv.setImageResource(R.drawable.checkin_emoticon1);
					} else if (level == 5) {
						iv.setImageResource(R.drawable.checkin_emoticon2);
					} else if (level == 6) {
						iv.setImageResource(R.drawable.checkin_emoticon3);
					} else if (level == 7) {
						iv.setImageResource(R.drawable.checkin_emoticon4);
					} else {
						iv.setImageResource(R.drawable.checkin_emoticon4);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing view or a bad position, is printed, and the row is
			// returned with whatever was filled in before it.
			e.printStackTrace();
		}
		return rowView;
	}
	
}
