package com.iflytek.ys.core.cache;

import java.util.List;

/**
 * 列表缓存接口
 */
public interface IListCacheHelper<T> {
	/**
	 * 设置数据，将立即覆盖老数据
	 */
	boolean setData(List<T> datas);

	/**
	 * 添加多条数据
	 */
	boolean addAll(List<T> datas);

	/**
	 * 添加多条数据
	 */
	boolean addAll(int position, List<T> datas);

	/**
	 * 添加单条数据
	 */
	boolean add(T data);

	/**
	 * 添加单条数据
	 */
	boolean add(int position, T data);

	/**
	 * 删除指定数据，使用equals()方法判断相等
	 */
	boolean delete(T data);

	/**
	 * 删除指定位置的数据
	 */
	boolean delete(int position);

	/**
	 * 清除全部缓存数据
	 */
	boolean clear();

	/**
	 * 更新
	 */
	boolean update(int position, T data);

	/**
	 * 获得指定位置的数据
	 */
	T get(int position);

	/**
	 * 获得缓存数目
	 */
	int getSize();

	/**
	 * 获得所有缓存数据
	 */
	List<T> getAll();
}
