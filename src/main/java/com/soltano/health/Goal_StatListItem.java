package com.soltano.health;

/**
 * Goal count for one behaviour type, as the quick goals call reports it.
 */
public class Goal_StatListItem {
	private int tot;

	public Goal_StatListItem(int type, int tot) {
		this.tot = tot;
	}

	public int getTot() {
		return this.tot;
	}
}
