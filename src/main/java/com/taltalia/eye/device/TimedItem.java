/*
 * Base type for items that report their time as a string.
 */
package com.taltalia.eye.device;

public abstract class TimedItem
{
  public abstract String getTime();
}
