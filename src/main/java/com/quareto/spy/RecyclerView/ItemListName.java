package com.quareto.spy.RecyclerView;

/**
 * One row of a name list. In the game, id is the card state ("0" to "3") and status the role or
 * word; in the list screens id is empty and status is "0" (in use) or "1".
 */
public class ItemListName {
    private String id;
    private String status;
    private String name;
    private String help;
    private String rank;

    public ItemListName(String id, String status, String name, String help, String rank) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.help = help;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getHelp() {
        return help;
    }

    public String getRank() {
        return rank;
    }
}
