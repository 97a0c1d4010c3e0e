/*
 * Row data for AboutItemAdapter: display text, whether the row shows its arrow, and a click action
 * that subclasses define.
 */
package pl.ixdavex.pracacom.ui.adapters;

public abstract class SimpleListItem {
    public String text;
    public boolean clickable;


    public SimpleListItem(String text, boolean clickable) {
        this.text = text;
        this.clickable = clickable;
    }


    public abstract void onClick();
}
