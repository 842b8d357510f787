/*
 * Declares a fragment type that extends BaseFrg without adding or overriding anything.
 */
package com.dorbenix.eye.fragment;

import com.dorbenix.eye.app.BaseFrg;

public class PlayBaseFragment extends BaseFrg {
}
