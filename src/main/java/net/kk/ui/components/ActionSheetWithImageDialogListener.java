/*
 * Callbacks for favorite and unfavorite choices from the image action sheet.
 */
package net.kk.ui.components;

public interface ActionSheetWithImageDialogListener
{
	void onFavoriteClickListener();
	void onUnFavoriteClickListener();
}
