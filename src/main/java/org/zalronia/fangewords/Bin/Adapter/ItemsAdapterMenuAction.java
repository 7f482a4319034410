/*
 * Holds a callback for a menu button click; its default body does nothing.
 */
package org.zalronia.fangewords.Bin.Adapter;

class ItemsAdapterMenuAction {
    void didClickMenuButton() {
        /*
            默认为空
         */
    }
}
