/*
 * Renders the goal list, one row per goal, joining each goal to its author's profile, looked up in
 * profList by the goal's profile id. A row shows the shortened goal name, the author's first name
 * and last initial, diabetes type and age, karma, an avatar chosen by photo type, and a status
 * icon chosen by level and state. Hidden text views and view tags carry the goal id, the profile
 * id and a community marker for click handling.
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
public class GoalsIndexAdapter extends ArrayAdapter<GoalListItem> {
	Context context;
	/**
	 * This is the same list handed to ArrayAdapter, so the in-place changes made by update are the
	 * adapter's items too.
	 */
	private ArrayList<GoalListItem> data = new ArrayList<GoalListItem>();
	private ArrayList<Profile_ListItem> profList = new ArrayList<Profile_ListItem>();
	/**
	 * Nothing in this class changes it, so goal names render at size 14.
	 */
	private int fontAdjust = 0;
	public ImageLoader imageLoader;
	private boolean isCommunity;
	private View.OnClickListener faceClick;

	public GoalsIndexAdapter(Context context, ArrayList<GoalListItem> ls, ArrayList<Profile_ListItem> profList,
			boolean isCommunity, View.OnClickListener ocl) {
		super(context, R.layout.list_goals, ls);
		this.context = context;
		this.data = ls;
		this.profList = profList;
		this.isCommunity = isCommunity;
		imageLoader = new ImageLoader(context);
		faceClick = ocl;
	}

	public int getTots() {
		return data.size();
	}

	/**
	 * Clears and refills the list in place rather than replacing the reference; a null argument
	 * leaves it empty.
	 */
	public void update(ArrayList<GoalListItem> ls) {
		data.clear();
		if (ls != null) {
			data.addAll(ls);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A recycled row is reused; a new one is inflated only when none is supplied.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_goals, parent, false);
		}

		// Any exception is printed, and the row is returned with whatever was set before the
		// failure.
		try {
			// grab item from array for this pos
			Profile_ListItem profile = AADEHealth.getFeaturedProfileItem(profList, data.get(position).getProfile());
			TextView nameV = (TextView) rowView.findViewById(R.id.goal);
			String name = data.get(position).getName();
			// Names over 32 characters are cut to 32 plus "...", so a 40-character name shows as
			// 35 characters.
			if (name.length() > 32) {
				name = name.substring(0, 32) + "...";
			}
			nameV.setText(name);
			nameV.setTextSize(14 + fontAdjust);
			TextView profileName = (TextView) rowView.findViewById(R.id.name);
			// Only the last name's initial is shown; an empty last name shows none.
			profileName.setText(profile.getFirstname() + " " + profile.getLastname().substring(0, Math.min(1, profile.getLastname().length())));
			TextView details = (TextView) rowView.findViewById(R.id.details);
			details.setText(context.getResources().getString(R.string.goal_typeLabel) + " "
					+ profile.getDiabetesType() + ", " + profile.getAge() + " "
					+ context.getResources().getString(R.string.goal_yearsLabel));
			TextView karma = (TextView) rowView.findViewById(R.id.karma);
			karma.setText("" + data.get(position).getKarma());
			TextView id = (TextView) rowView.findViewById(R.id.hid);
			id.setText(Integer.toString(data.get(position).getId()));
			TextView com = (TextView) rowView.findViewById(R.id.community);
			if (isCommunity)
				com.setText("1");
			LinearLayout surround = (LinearLayout) rowView.findViewById(R.id.profile_surround);
			surround.setTag(data.get(position).getProfile());
			ImageView iv = (ImageView) rowView.findViewById(R.id.profile_icon);
			// The default avatar is set first, so a reused row does not keep the previous person's
			// picture while a Facebook image loads.
			iv.setImageResource(AADEUtil.getImageId(context, "avatar_default"));
			// Photo type 2 loads the Facebook picture when an id exists, 3 and 4 pick gendered
			// avatars, and any other value keeps the default.
			if (profile.getPhotoType() == 2) {
				if (profile.getFacebookId() != null) {
					imageLoader.DisplayImage(context.getString(R.string.FB_ImageBase) + profile.getFacebookId()
							+ context.getString(R.string.FB_ImageBaseAppend), iv, true);
				}
			} else if (profile.getPhotoType() == 1) {
				iv.setImageResource(AADEUtil.getImageId(context, "avatar_default"));
			} else if (profile.getPhotoType() == 3) {
				iv.setImageResource(AADEUtil.getImageId(context, "avatar_fem"));
			} else if (profile.getPhotoType() == 4) {
				iv.setImageResource(AADEUtil.getImageId(context, "avatar_masc"));
			} else {
				iv.setImageResource(AADEUtil.getImageId(context, "avatar_default"));
			}

			iv = (ImageView) rowView.findViewById(R.id.goal_chevron);
			int level = data.get(position).getLevel();
			int state = data.get(position).getState();
			// Level 1 or 2, or state 2, shows the completed icon; levels 4 to 7 map to emoticons 1
			// to 4; anything else clears the icon.
			if (level == 1 || level == 2 || state == 2) {// reached
				iv.setImageResource(R.drawable.checkin_goal_complete);
			} else if (level == 4) {
				iv.setImageResource(R.drawable.checkin_emoticon1);
			} else if (level == 5) {
				iv.setImageResource(R.drawable.checkin_emoticon2);
			} else if (level == 6) {
				iv.setImageResource(R.drawable.checkin_emoticon3);
			} else if (level == 7) {
				iv.setImageResource(R.drawable.checkin_emoticon4);
			} else {
				iv.setImageDrawable(null);
			}
			iv.setOnClickListener(null);
			// The chevron's tag carries the goal id for faceClick, just as the surround's tag
			// carries the profile id.
			iv.setTag(data.get(position).getId());
			iv.setOnClickListener(faceClick);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

}
