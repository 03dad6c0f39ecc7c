package com.alnedex.hmreader.app.base;

import com.alnedex.hmreader.app.bean.DTO;

import io.reactivex.Observable;

/**
 * A store of one kind of database row, each operation run as an Observable of its result.
 */
public abstract class BaseDbOperator<T> {

    protected abstract Observable<DTO<T>> insert(T item);

    public abstract Observable<DTO<T>> update(T item);

    public abstract Observable<DTO<Boolean>> exists(T item);
}
