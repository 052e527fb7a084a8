package com.pelnenix.bearing.client.global.model.list;

/**
 * Told by an {@link IModel} when a load starts, ends or is cancelled (on the main thread).
 */
public interface IModelDelegate {

    void modelDidStartLoad(IModel model);

    void modelDidFinishLoad(IModel model);

    void modelDidCancelLoad(IModel model);
}
