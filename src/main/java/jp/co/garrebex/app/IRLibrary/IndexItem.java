/*
 * One table-of-contents entry; children is null for a leaf, and depth sets its indent.
 */
package jp.co.garrebex.app.IRLibrary;

import java.util.ArrayList;

// 目次の各項目
class IndexItem {

    public String title = "";
    public int pageIndex = 0;
    public int depth = 0;
    public boolean expanded = false;
    public ArrayList<IndexItem> children = null;

}
