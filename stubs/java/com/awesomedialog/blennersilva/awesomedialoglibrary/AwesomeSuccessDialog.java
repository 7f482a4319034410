// Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva): the success dialog, written for this
// project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeSuccessDialog extends AwesomeButtonDialog<AwesomeSuccessDialog> {
    public AwesomeSuccessDialog(Context context) {
        super(context);
    }
}
