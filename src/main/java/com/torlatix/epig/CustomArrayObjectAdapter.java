package com.torlatix.epig;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A concrete subclass of {@link ObjectAdapter} that manages its data elements in an
 * {@link ArrayList}. The helper functions add/remove/clear/replace/notifyXxx accept
 * a data item (object). Subclasses but may decide to fire range changed callbacks if items are
 * added/replaced/removed on positions instead of individual item.
 */
public class CustomArrayObjectAdapter extends ObjectAdapter {
	/**
	 * Every mutation goes through the methods below so observers are notified of exactly the
	 * changed range.
	 */
	private ArrayList<Object> mItems = new ArrayList<Object>();

	/**
	 * Constructor for an adapter that uses the given {@link PresenterSelector} to
	 * choose a {@link Presenter} for each object added to this adapter.
	 * @param presenterSelector The {@link PresenterSelector} used to select a
	 * {@link Presenter} for each item.
	 */
	public CustomArrayObjectAdapter(PresenterSelector presenterSelector) {
		super(presenterSelector);
	}

	/**
	 * Constructor for an ArrayObjectAdapter that uses the given Presenter for all
	 * objects in this Adapter.
	 * @param presenter The Presenter used to create views.
	 */
	public CustomArrayObjectAdapter(Presenter presenter) {
		super(presenter);
	}

	/**
	 * Constructor for an ArrayObjectAdapter.
	 */
	public CustomArrayObjectAdapter() {
		super();
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public Object get(int position) {
		return mItems.get(position);
	}

	/**
	 * Returns an integer position corresponding to the object parameter; if the parameter is not
	 * located in the list it returns -1
	 * @return The integer position associated with the object parameter; -1 if the object
	 * is not found in the list.
	 */
	public int indexOf(Object object) {
		return mItems.indexOf(object);
	}

	public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
		notifyItemRangeChanged(positionStart, itemCount);
	}

	/**
	 * Adds an item to the ArrayList at position size() and notifies any observers of the change
	 * at that position.
	 * @param item The item to add to the ArrayList
	 */
	public void add(Object item) {
		add(mItems.size(), item);
	}

	/**
	 * Adds an item to the ArrayList at the indicated position; value must be >= 0 and <= size()
	 * and notifies any observers of the change at that position.
	 * @param item The item to add to the ArrayList
	 */
	public void add(int position, Object item) {
		// A position outside 0..size() throws before any notification.
		mItems.add(position, item);
		notifyItemRangeInserted(position, 1);
	}

	/**
	 * Adds a collection of objects to the ArrayList starting at the indiated position
	 * and notifies any observers of the change.
	 * @param position The position to insert the collection
	 * @param items The collection of items to add to the ArrayList
	 */
	@SuppressWarnings("rawtypes")
	public void addAll(int position, Collection items) {
		// Empty collections produce no notification.
		int itemCount = items.size();
		if (itemCount == 0) {
			return;
		}
		mItems.addAll(position, items);
		notifyItemRangeInserted(position, itemCount);
	}

	/**
	 * Adds a collection of objects to the ArrayList. First, removes all items from array, then
	 * adds objects
	 * starting at position 0, then notifies any observers of the change.
	 * @param items The collection of items to add to the ArrayList
	 */
	@SuppressWarnings("rawtypes")
	public void replaceAll(Collection items) {
		// Replacing 5 items with 3 notifies a change of positions 0..2 and a removal of 3..4.
		int itemCount = items.size();
		int oldItemCount = mItems.size();
		mItems.clear();
		mItems.addAll(0, items);
		notifyItemRangeChanged(0, Math.min(itemCount, oldItemCount));
		if (itemCount > oldItemCount) {
			notifyItemRangeInserted(oldItemCount, itemCount - oldItemCount);
		} else if (itemCount < oldItemCount) {
			notifyItemRangeRemoved(itemCount, oldItemCount - itemCount);
		}
	}

	/**
	 * Removes an object from the ArrayList if it it exists and notifies any observers of the change.
	 * @param item The object to remove from the list.
	 * @return Returns true if the object was removed;
	 * returns false if nothing was removed from the ArrayList.
	 * @see List#remove(Object)
	 */
	public boolean remove(Object item) {
		// indexOf uses equals and finds only the first match.
		int index = mItems.indexOf(item);
		if (index >= 0) {
			mItems.remove(index);
			notifyItemRangeRemoved(index, 1);
		}
		return index >= 0;
	}

	/**
	 * Replaces the existing object in the ArrayList at the indicated position with the new object
	 * @param position The position to replace the object
	 * @param item The object to add to the list.
	 * @see List#set(int, Object)
	 */
	public void replace(int position,  Object item) {
		mItems.set(position, item);
		notifyItemRangeChanged(position, 1);
	}

	/**
	 * Removes one or more objects from the ArrayList starting at position and notifies
	 * any observers of the change.
	 * @param position The position to start removing items
	 * @param count The number of items to remove
	 * @return The actual number of items removed;
	 * if count is larger than size(), returns number of items trucated.
	 * Returns 0 if nothing is removed.
	 * @see #clear()
	 */
	public int removeItems(int position, int count) {
		// Clamps to the items left: size 10, position 7, count 5 removes 3. A position at or past
		// size() gives zero or less and returns 0.
		int itemCount = Math.min(count, mItems.size() - position);
		if (itemCount <= 0) {
			return 0;
		}
		for (int i = 0; i < itemCount; i++) {
			// Each removal shifts the next item into the same position.
			mItems.remove(position);
		}
		notifyItemRangeRemoved(position, itemCount);
		return itemCount;
	}

	/**
	 * Removes all objects from the ArrayList and notifies any observers of the change
	 * @see #removeItems(int, int)
	 */
	public void clear() {
		int itemCount = mItems.size();

		if (itemCount == 0) {
			return;
		}

		mItems.clear();
		notifyItemRangeRemoved(0, itemCount);
	}

	/**
	 * Returns an unmodifiable list of all objects in the ArrayObjectAdapter
	 * @return An unmodifiable list of all objects in the ArrayObjectAdapter
	 */
	public <E> List<E> unmodifiableList() {
		// The view reflects later changes to the adapter; the cast to E is unchecked.
		List<Object> immutableList = Collections.unmodifiableList(mItems);
		return (List<E>)immutableList;
	}
}
