package com.pelnenix.bearing.client.global.model.list;

/**
 * A list model that loads its data in the background and reports to its delegates.
 */
public interface IModel {

    boolean isEmpty();

    void addDelegate(IModelDelegate delegate);

    void removeDelegate(IModelDelegate delegate);
}
