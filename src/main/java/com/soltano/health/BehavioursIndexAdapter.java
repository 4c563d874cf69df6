/*
 * Fills a list with behaviour rows, each showing the item's title, its id in the hid view and an
 * icon chosen from that id. The constructor picks a vertical padding from AADEHealth.screenHeight.
 * That padding is applied only when a row is first inflated, so recycled rows keep it. update
 * changes the contents of the list the ArrayAdapter was built with, in place.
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
public class BehavioursIndexAdapter extends ArrayAdapter<BehaviourListItem> {

  Context context;
  private ArrayList<BehaviourListItem> data = new ArrayList<BehaviourListItem>();

  private int fontAdjust = 0;
  private int paddingAdjust = 0;

  public BehavioursIndexAdapter(Context context, ArrayList<BehaviourListItem> ls) {
    super(context, R.layout.list_behaviours, ls);

    this.context = context;
    data = ls;

    // Padding steps: heights below 800 get 0, 800 to 1279 get 12, and 1280 or more get 19; for
    // example, a height of 1024 gives 12 above and below.
    if (AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight < 1280) {
      this.paddingAdjust = 12;
    }
    if (AADEHealth.screenHeight >= 1280) {
      this.paddingAdjust = 19;
    }
  }

  /**
   * The superclass holds this same list, so it is cleared and refilled rather than replaced; if ls
   * is that very list, clear() empties it first and the adapter ends up empty.
   */
  public void update(ArrayList<BehaviourListItem> ls) {
    this.data.clear();
    this.data.addAll(ls);
  }

  public void onClick(View arg0) {
  }

  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View rowView;

    // reuse views
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_behaviours, parent, false);

      LinearLayout iconPadder = (LinearLayout) rowView.findViewById(R.id.list_behaviours_iconPadder);
      iconPadder.setPadding(0, paddingAdjust, 0, paddingAdjust);
      TextView tx = (TextView) rowView.findViewById(R.id.title);
      tx.setPadding(0, paddingAdjust, 0, paddingAdjust);
    }

    else {
      rowView = convertView;
    }

    // If a view or the position is missing, the exception is swallowed and the row is returned as
    // it stands.
    try {

      TextView term = (TextView) rowView.findViewById(R.id.title);
      String termName = this.data.get(position).getTitle();
      term.setText(termName);
      // fontAdjust stays 0 in this class, so titles are drawn at size 16.
      term.setTextSize(16 + fontAdjust);

      TextView id = (TextView) rowView.findViewById(R.id.hid);
      id.setText(Integer.toString(this.data.get(position).getId()));

      ImageView iv = (ImageView) rowView.findViewById(R.id.behaviour_icon);
      // Icons are named by the id plus one; for example, id 0 loads "mod1_icon_full".
      iv.setImageResource(AADEUtil.getImageId(context, "mod" + Integer.toString(this.data.get(position).getId() + 1)
          + "_icon_full"));
    } catch (Exception e) {
    }

    return rowView;
  }
}
