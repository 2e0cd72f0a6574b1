/*
 * Callback receiving how many "player" records have status "0" after each list change.
 */
package com.quareto.spy.RecyclerView;

public interface InterfaceUpdateList {
    void update_list_player(int total);
}
