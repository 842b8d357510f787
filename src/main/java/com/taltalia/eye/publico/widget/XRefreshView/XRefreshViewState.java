/*
 * Four refresh states as plain constants, with no fields or methods.
 */
package com.taltalia.eye.publico.widget.XRefreshView;

public enum XRefreshViewState {


    STATE_REFRESHING,
    STATE_NORMAL,
    STATE_READY,
    STATE_LOADING;
}
