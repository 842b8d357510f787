package com.taltalia.eye.fragment;

import com.taltalia.eye.publico.base.BaseFragment;

/**
 * Empty subclass of BaseFragment used as a common type for play screens.
 */
public abstract class PlayBaseFragment extends BaseFragment {
}
