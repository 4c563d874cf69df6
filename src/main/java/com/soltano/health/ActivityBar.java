package com.soltano.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Button Bar control
 */
public class ActivityBar {
	
	private Information_Activity.backInterface aiInformation;
	private BehavioursActivity.backInterfaceBehaviours aiBehaviours;
	private GoalsActivity.backInterfaceGoals aiGoals;
	
	protected int m_iCurrentButtonId = -1;
	protected Activity m_currentActivity = null;
	protected List<Button> m_arrButton = new ArrayList<Button>();

	/**
	 * This class is a singleton
	 */
	private ActivityBar() {
	}

	/**
	 * Create and change the activity on the focus of the activity bar
	 * 
	 * @param activity
	 *            - The current activity
	 * @param observer
	 *            - This handles the back from the activity request
	 */
	public void connectToActivity(Activity activity,
			final Information_Activity.backInterface observer,
			final BehavioursActivity.backInterfaceBehaviours observer2,
			final GoalsActivity.backInterfaceGoals observer3) {
		// Clears the registered buttons, so setupButton must be called again for each connected
		// activity.
		m_currentActivity = activity;
		m_arrButton.clear();

		aiInformation = observer;
		aiBehaviours = observer2;
		aiGoals = observer3;

		// Press the current button
		if (m_iCurrentButtonId != -1) {
			pressButtonById(m_iCurrentButtonId);
		}

	}

	/**
	 * Add a button to the bar
	 * 
	 * @param id
	 */
	protected void setupButton(int id) {
		// connectToActivity must have run first, and id must name a Button in that activity's
		// layout.
		final Button but = (Button) m_currentActivity.findViewById(id);
		m_arrButton.add(but);
		if (id == m_iCurrentButtonId) {
			pressButtonById(id);
		}
		// Returning true consumes every touch, so click listeners on these buttons never fire;
		// only ACTION_UP acts.
		but.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_UP) {
					// Touching the current tab again triggers the back handlers
					if (v.getId() == m_iCurrentButtonId) {
						if (aiInformation != null) {
							aiInformation.handleBackInterface();
						}
						if (aiBehaviours != null) {
							aiBehaviours.handleBackInterface();
						}
						if (aiGoals != null) {
							aiGoals.handleBackInterface();
						}
					}
					pressButtonById(v.getId(), true);
				}
				return true;
			}
		});

	}

	/**
	 * Press the button with this id
	 * 
	 * @param nIdPressed
	 *            - ID of the button pressed
	 */
	public void pressButtonById(int nIdPressed) {
		pressButtonById(nIdPressed, false);
	}

	/**
	 * Press the button with this id
	 * 
	 * @param nIdPressed
	 *            - ID of the button pressed
	 * @param bSwitchActivity
	 *            - True if you are switching the activity on a press of a real
	 *            button which is not the activity you are on
	 */
	public void pressButtonById(int nIdPressed, boolean bSwitchActivity) {
		boolean bFoundButton = false;
		// The matching button gets grey background, white text and the selected icon; all the
		// others are reset to transparent with dark grey text.
		for (Button bt : m_arrButton) {
			if (nIdPressed == bt.getId()) {
				// Set the focus
				bFoundButton = true;
				bt.setCompoundDrawablesWithIntrinsicBounds(
						null,
						m_currentActivity.getResources().getDrawable(
								getIcon(bt.getId(), true)), null, null);
				bt.setBackgroundColor(m_currentActivity.getResources()
						.getColor(R.color.aade_grey));
				bt.setTextColor(Color.WHITE);
			} else {
				// No longer the focus
				bt.setPressed(false);
				bt.setCompoundDrawablesWithIntrinsicBounds(
						null,
						m_currentActivity.getResources().getDrawable(
								getIcon(bt.getId(), false)), null, null);
				bt.setBackgroundColor(Color.TRANSPARENT);
				bt.setTextColor(m_currentActivity.getResources().getColor(
						R.color.aade_dgrey));
			}
		}
		// Activity switching from the bar is currently disabled
		if (bSwitchActivity && bFoundButton && nIdPressed != m_iCurrentButtonId
				&& m_currentActivity != null) {
		}
		// An id not found among registered buttons leaves no tab current (-1); with none
		// registered yet the current tab is kept.
		if (bFoundButton) {
			m_iCurrentButtonId = nIdPressed;
		} else if (!m_arrButton.isEmpty()) {
			m_iCurrentButtonId = -1;
		}
	}

	/**
	 * Get the correct icon for the button based on the view of it
	 * 
	 * @param button
	 * @param state
	 * @return
	 */
	protected int getIcon(int button, boolean state) {
		return 0;
	}

	/**
	 * Start the given activity, bringing an existing instance to the front
	 * 
	 * @param i
	 */
	protected void switchActivity(Intent i, String who) {
		// Reorder to front without a transition animation
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		m_currentActivity.overridePendingTransition(0, 0);
		m_currentActivity.startActivity(i);
	}

	/**
	 * This is the singleton for this class
	 * 
	 * @return
	 */
	synchronized public static ActivityBar getInstance() {
		// Lazily created; synchronized so concurrent callers get the same instance.
		if (m_hInstance == null) {
			m_hInstance = new ActivityBar();
		}
		return m_hInstance;
	}

	/**
	 * Remove the singleton
	 */
	public void Destroy() {
		// After this, the next getInstance() builds a fresh bar with no buttons and no current
		// tab.
		if (m_hInstance != null) {
			m_hInstance = null;
		}
	}

	/**
	 * Hold the instance of the singleton
	 */
	private static ActivityBar m_hInstance = null;
}
