package com.pritefen.report.html;

/**
 * HTML fragments of a result table; "tableNumber" and "content" are replaced by the callers.
 */
public class TableHTML {

    public static final String TABLE = "<table id=\"tableNumber\" border=\"1\" style=\"border-collapse:collapse\">"
            + "<thead><tr class=\"tableHead\"></tr></thead><tbody class=\"tbody\"></tbody></table>";

    public static final String TD = "<td>content</td>";

    public static final String TD_HEAD = "<th>content</th>";
}
