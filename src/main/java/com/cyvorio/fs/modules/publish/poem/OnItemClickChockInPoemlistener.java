/*
 * Callbacks for poem grid taps, each passing the adapter position and the bound item.
 */
package com.cyvorio.fs.modules.publish.poem;

import com.cyvorio.fs.beans.PoemItem;

public interface OnItemClickChockInPoemlistener {

    public void onPoemRowClick(int position, PoemItem item);
    public void onPoemCoverClick(int position, PoemItem item);

}
