// Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva): the info dialog, written for this
// project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeInfoDialog extends AwesomeButtonDialog<AwesomeInfoDialog> {
    public AwesomeInfoDialog(Context context) {
        super(context);
    }
}
