package com.velvelix.mvpart.base;

/**
 * Empty base of the models.
 */
public class BaseModel implements IModel {
}
