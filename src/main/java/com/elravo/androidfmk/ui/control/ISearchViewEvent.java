/*
 * Callback that receives the keyword entered for a search.
 */
package com.elravo.androidfmk.ui.control;

public interface ISearchViewEvent {
	public void search(String keyword);
}
