/*
 * Marked deprecated, an empty subclass of TListDialog that adds no behavior of its own.
 */
package com.taltalia.eye.device.view.dialog;

import com.timmy.tdialog.list.TListDialog;

@Deprecated
public class VideoTypeSelectDialog extends TListDialog {

}
