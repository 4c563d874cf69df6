package com.soltano.health;

/**
 * One behaviour (id = goal type 0..6) with its title and three pages; the drawer row holds the
 * same fields.
 */
public class BehaviourListItem extends Navigation_DrawerListItem {
}
