/*
 * Stand-in for the game's spy_single/get_folders_question endpoint: the folders of a room (the
 * "name" parameter), from GameRoutes.FOLDERS, as ActivityFolderQus reads them. A room's first folder
 * is open ("status" "1"); the next ones open as the questions before them say (GameRoutes.opens).
 * Not the real server: each answer is computed from the request and that table.
 */
package com.quareto.standin;

final class FolderRoutes {
    private FolderRoutes() {}

    static void register() {
        StandInServer.route(GameRoutes.API + "spy_single/get_folders_question.php", FolderRoutes::folders);
    }

    private static StandInServer.Response folders(StandInServer.Request r) {
        String room = String.valueOf(r.param("name")).trim();
        StringBuilder out = new StringBuilder("[");
        for (String[] folders : GameRoutes.FOLDERS) {
            if (!folders[0].equals(room)) continue;
            for (int f = 1; f < folders.length; f++) {
                if (f > 1) out.append(',');
                out.append("{\"name_en\":\"").append(folders[f]).append("\",\"name_fa\":\"پوشه ").append(f)
                   .append("\",\"status\":\"").append(f == 1 ? "1" : "0").append("\"}");
            }
        }
        return StandInServer.Response.json(out.append(']').toString());
    }
}
