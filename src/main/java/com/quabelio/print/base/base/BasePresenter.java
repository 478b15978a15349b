package com.quabelio.print.base.base;

/**
 * Holds the view a presenter works for. Subclasses read the field mView; screens ask getMView().
 */
public class BasePresenter<V> {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public V getMView() {
        return mView;
    }
}
