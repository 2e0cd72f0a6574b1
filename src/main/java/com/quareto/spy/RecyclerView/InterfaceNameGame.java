/*
 * Round-end callback; AdapterNameGame passes 0 when every spy is found, otherwise 1.
 */
package com.quareto.spy.RecyclerView;

public interface InterfaceNameGame {
    void finishGame(int wirnner);
}
