package com.iflytek.ys.core.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * list cache helper
 */
public class BaseListCacheHelper<DATA> implements IListCacheHelper<DATA> {
	private ArrayList<DATA> mDataList = new ArrayList<DATA>();

	@Override
	public boolean setData(List<DATA> data) {
		boolean dataChanged = false;
		if (mDataList.size() > 0) {
			dataChanged = true;
		}

		mDataList.clear();
		if (data != null) {
			dataChanged = mDataList.addAll(filterNull(data)) || dataChanged;
		}
		return dataChanged;
	}

	@Override
	public boolean addAll(List<DATA> data) {
		if (data == null) {
			return false;
		}
		return mDataList.addAll(filterNull(data));
	}

	@Override
	public boolean addAll(int position, List<DATA> data) {
		if (data == null) {
			return false;
		}
		position = getLegalPosition(mDataList, position);
		return mDataList.addAll(position, filterNull(data));
	}

	@Override
	public boolean add(DATA data) {
		if (data == null) {
			return false;
		}
		return mDataList.add(data);
	}

	@Override
	public boolean add(int position, DATA data) {
		if (data == null) {
			return false;
		}
		position = getLegalPosition(mDataList, position);
		mDataList.add(position, data);
		return true;
	}

	@Override
	public boolean delete(DATA data) {
		if (data == null) {
			return false;
		}
		return mDataList.remove(data);
	}

	@Override
	public boolean delete(int position) {
		if (position < 0 || position >= mDataList.size()) {
			return false;
		}
		mDataList.remove(position);
		return true;
	}

	@Override
	public boolean clear() {
		boolean dataChanged = mDataList.size() > 0;
		mDataList.clear();
		return dataChanged;
	}

	@Override
	public boolean update(int position, DATA data) {
		if (data == null) {
			return false;
		}
		position = getLegalPosition(mDataList, position);
		mDataList.set(position, data);
		return true;
	}

	@Override
	public DATA get(int position) {
		if (position < 0 || position >= mDataList.size()) {
			return null;
		}
		return mDataList.get(position);
	}

	@Override
	public int getSize() {
		return mDataList.size();
	}

	@Override
	public List<DATA> getAll() {
		return (List<DATA>) mDataList.clone();
	}

	private static <T> List<T> filterNull(List<T> data) {
		ArrayList<T> result = new ArrayList<T>();
		if (data != null && data.size() > 0) {
			for (T t : data) {
				if (t != null) {
					result.add(t);
				}
			}
		}

		return result;
	}

	private static int getLegalPosition(List<?> list, int position) {
		if (list == null) {
			return 0;
		}
		position = position < 0 ? 0 : position;
		position = position > list.size() ? list.size() : position;
		return position;
	}
}
