package com.quareto.spy.RecyclerView;

/**
 * A word drawn from a category table, with the table it came from and its hint.
 */
public class ItemListWord {
    private String table;
    private String status;
    private String name;
    private String help;

    public ItemListWord(String table, String status, String name, String help) {
        this.table = table;
        this.status = status;
        this.name = name;
        this.help = help;
    }

    public String getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public String getHelp() {
        return help;
    }
}
