/*
 * Marker type for LiveData observers; it adds nothing to Observer.
 */
package com.renranex.xsupport.databus;

import androidx.lifecycle.Observer;

public interface DataBusObserver<T> extends Observer<T> {
}
