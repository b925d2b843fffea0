package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe-menu list library's menu creator (not served by any registry): fills
 * the menu of a row.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
