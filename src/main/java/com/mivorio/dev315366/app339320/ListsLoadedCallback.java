/*
 * Callback through which a caller receives two lists together via onListsLoaded.
 */
package com.mivorio.dev315366.app339320;

import java.util.List;

public interface ListsLoadedCallback
{

    public abstract void onListsLoaded(List list, List list1);
}
