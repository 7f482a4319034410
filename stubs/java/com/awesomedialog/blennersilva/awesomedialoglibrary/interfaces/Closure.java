// Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva): the action run by a dialog button,
// written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
