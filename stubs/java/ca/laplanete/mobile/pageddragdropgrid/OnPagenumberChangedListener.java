// Stand-in: the paged grid's listener for a page set by the program.
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPagenumberChangedListener {
    void onPagenumberChanged(int page);
}
