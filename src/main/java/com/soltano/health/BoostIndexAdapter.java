/*
 * Shows boost rows: who sent the boost, its level as text and its date, the sender's picture, and
 * either accept and reject buttons or a final status. The level labels and the "sent you" text are
 * read from resources once, in the constructor. Pictures that come from a URL go through one
 * shared ImageLoader. The accept and reject buttons carry the boost id as a tag and pass it to
 * GoalsActivity, so the adapter must be created with a GoalsActivity as its context.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class BoostIndexAdapter extends ArrayAdapter<BoostListItem> {

  Context context;
  private ArrayList<BoostListItem> data = new ArrayList<BoostListItem>();
  public ImageLoader imageLoader;

  private String sentYou = "";
  private String boost0;
  private String boost1;
  private String boost2;
  private String boost3;

  public BoostIndexAdapter(Context context, ArrayList<BoostListItem> ls) {
    super(context, R.layout.list_boosts, ls);

    this.context = context;
    data = ls;
    sentYou = context.getResources().getString(R.string.boost_sentyou);
    
    boost0 = context.getResources().getString(R.string.boost_option1);
    boost1 = context.getResources().getString(R.string.boost_option2);
    boost2 = context.getResources().getString(R.string.boost_option3);
    boost3 = context.getResources().getString(R.string.boost_option4);

    imageLoader = new ImageLoader(context);
  }

  /**
   * The superclass holds this same list, so it is cleared and refilled in place; passing that same
   * list in empties it.
   */
  public void update(ArrayList<BoostListItem> ls) {
    this.data.clear();
    this.data.addAll(ls);
  }

  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    // Recycled rows come back with the previous row's state, so the branches below set visibility,
    // text and background again for every row.
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_boosts, parent, false);
    }

    try {

      TextView tv = (TextView) rowView.findViewById(R.id.boost_text);
      tv.setTag(data.get(position).getBoostId());
      // Builds three lines; for example, a level 2 boost from "Ann Lee" reads "Ann Lee", then the
      // sentYou text and the boost_option2 label, then the date converted by unUTCDate.
      tv.setText(data.get(position).getFirstname() + " " + data.get(position).getLastname() + "\n"+sentYou+" "
          + convertBoost(data.get(position).getBoostLevel()) + "\n"
          + AADEUtil.unUTCDate(data.get(position).getBoostDate()));

      ImageView iv = (ImageView) rowView.findViewById(R.id.boost_profile);
      iv.setTag(data.get(position).getUnid());

      // Photo type 2 loads the Facebook picture for the Facebook id. Otherwise, profile type 2
      // with photo types 1, 4 or 3 picks the aade, male or female avatar. Any other photo type
      // leaves the recycled image as it was. Every other profile type uses the Facebook id as a
      // drawable name.
      if (data.get(position).getPhotoType() == 2) {
        // The URL is FB_ImageBase, then the Facebook id, then FB_ImageBaseAppend, and it is loaded
        // into iv.
        imageLoader.DisplayImage(
            context.getString(R.string.FB_ImageBase) + data.get(position).getFacebookId() + context.getString(R.string.FB_ImageBaseAppend), iv, true);
      } else if (data.get(position).getProfileType() == 2) {
        if (data.get(position).getPhotoType() == 1)
          iv.setImageResource(AADEUtil.getImageId(context, "avatar_gt"));
        else if (data.get(position).getPhotoType() == 4) {
          iv.setImageResource(AADEUtil.getImageId(context, "avatar_male"));
        } else if (data.get(position).getPhotoType() == 3) {
          iv.setImageResource(AADEUtil.getImageId(context, "avatar_fem"));
        }
      } else {
        iv.setImageResource(AADEUtil.getImageId(context, data.get(position).getFacebookId()));
      }

      Button accept = (Button) rowView.findViewById(R.id.boost_accept);
      Button reject = (Button) rowView.findViewById(R.id.boost_reject);
      TextView status = (TextView) rowView.findViewById(R.id.boost_status);
      LinearLayout boostBackground = (LinearLayout) rowView.findViewById(R.id.boost_background);

      // Status 0 is pending and is the only state that shows the buttons; status 1 shows the
      // accepted text, and any other value shows the rejected text on the processed background.
      if (data.get(position).getBoostStatus() == 0) {
        status.setVisibility(View.GONE);
        boostBackground.setBackgroundResource(R.drawable.boost_background);

        accept.setVisibility(View.VISIBLE);
        // The listener reads the id from the button's tag at click time, so a recycled button
        // sends the id of the row it currently shows.
        accept.setTag(data.get(position).getBoostId());
        accept.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            ((GoalsActivity) context).myBoosts_accept((Integer) v.getTag());
          }
        });

        reject.setVisibility(View.VISIBLE);
        reject.setTag(data.get(position).getBoostId());
        reject.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            ((GoalsActivity) context).myBoosts_reject((Integer) v.getTag());
          }
        });

      } else {
        accept.setVisibility(View.GONE);
        reject.setVisibility(View.GONE);
        status.setVisibility(View.VISIBLE);

        if (data.get(position).getBoostStatus() == 1) {
          status.setText(context.getResources().getString(R.string.boost_accepted));
          boostBackground.setBackgroundResource(R.drawable.boost_background);
        } else {
          boostBackground.setBackgroundResource(R.drawable.boost_background_processed);
          status.setText(context.getResources().getString(R.string.boost_rejected));
        }
      }

    } catch (Exception e) {
    }

    return rowView;
  }

  /**
   * Convert the boost level into readable text
   * 
   * @param i the boost level
   * @return the text for the level, or an empty string if unknown
   */
  private String convertBoost(int i) {
    // For example, level 3 gives the boost_option3 text, while 0 or 5 give "".
    return i == 1 ? boost0 : i == 2 ? boost1 : i == 3 ? boost2 : i == 4 ? boost3 : "";
  }
}
