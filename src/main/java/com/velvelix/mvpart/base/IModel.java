package com.velvelix.mvpart.base;

/**
 * Marker for the model side of the MVP base.
 */
public interface IModel {
}
