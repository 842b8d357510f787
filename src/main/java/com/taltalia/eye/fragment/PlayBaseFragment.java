package com.taltalia.eye.fragment;

import com.taltalia.eye.app.BaseFrg;

/**
 * Empty subclass of BaseFrg used as a common type for play screens.
 */
public class PlayBaseFragment extends BaseFrg {
}
