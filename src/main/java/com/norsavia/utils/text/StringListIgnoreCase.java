package com.norsavia.utils.text;

import java.util.ArrayList;

/**
 * List of strings that allows a case-insensitive query. Use this class for any list where strings are checked to exist.
 */
public class StringListIgnoreCase extends ArrayList<String> {

    public StringListIgnoreCase() {
        super();
    }

    /**
     * Find the Object in the List (case-insensitive).
     *
     * @param o Search Object.
     * @return True if found.
     */
    @Override
    public boolean contains(final Object o) {
        // The argument must be a non-null String: any other type throws ClassCastException and
        // null throws NullPointerException.
        String search = (String) o;

        for (String listItem : this) {
            // equalsIgnoreCase compares character by character and does not depend on the default
            // locale.
            if ((search.equalsIgnoreCase(listItem))) {
                return (true);
            }
        }

        return (false);
    }
	
	/**
	 * Find the index of the object (case in-sensitive).
	 *
	 * @param o Object
	 * @return Index.
	 */
	@Override
	public int indexOf(final Object o) {
		String listItem;
		String search = (String) o;

		for (int i = 0 ; i < this.size(); ++i) {
			listItem = this.get(i);

			// Returns the first case-insensitive match, so "A" and "a" both give the index of
			// whichever comes first.
			if (search.equalsIgnoreCase(listItem))  {
				return i;
			}
		}

		return -1;
	}
}
