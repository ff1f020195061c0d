/*
 * Declares an empty Binder interface that has no callback methods.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.IInterface;

public interface ISessionStartedListener extends IInterface {

}
