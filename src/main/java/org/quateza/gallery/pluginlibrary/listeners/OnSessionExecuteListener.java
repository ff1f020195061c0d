/*
 * Declares an empty, method-free interface outside the Binder machinery.
 */
package org.quateza.gallery.pluginlibrary.listeners;

public interface OnSessionExecuteListener {
}
